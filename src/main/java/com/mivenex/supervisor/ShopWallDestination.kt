/*
 * Wraps ShopWallScreen as a navigation destination that receives only the navigation controller,
 * with no view model.
 */
package com.mivenex.supervisor

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.mivenex.supervisor.ui.screens.ShopWallScreen

@Composable
fun ShopWallDestination(navController: NavHostController) {
    ShopWallScreen(navController)
}
