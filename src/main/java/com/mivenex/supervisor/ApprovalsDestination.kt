/*
 * Wraps ApprovalsScreen as a navigation destination, handing it the caller's view model and
 * navigation controller unchanged.
 */
package com.mivenex.supervisor

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.mivenex.supervisor.ui.screens.ApprovalsScreen

@Composable
fun ApprovalsDestination(viewModel: AppViewModel, navController: NavHostController) {
    ApprovalsScreen(viewModel, navController)
}
