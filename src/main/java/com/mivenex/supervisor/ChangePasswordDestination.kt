/*
 * Wraps ChangePasswordScreen as a navigation destination that needs only the navigation
 * controller.
 */
package com.mivenex.supervisor

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.mivenex.supervisor.ui.screens.ChangePasswordScreen

@Composable
fun ChangePasswordDestination(navController: NavHostController) {
    // Both callbacks just pop the back stack, so either one returns to the previous destination.
    ChangePasswordScreen(false, { navController.popBackStack() }, { navController.popBackStack() })
}
