/*
 * Wraps ShopFloorScreen as a navigation destination, handing it the caller's view model and
 * navigation controller unchanged.
 */
package com.mivenex.supervisor

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.mivenex.supervisor.ui.screens.ShopFloorScreen

@Composable
fun ShopFloorDestination(viewModel: AppViewModel, navController: NavHostController) {
    ShopFloorScreen(viewModel, navController)
}
