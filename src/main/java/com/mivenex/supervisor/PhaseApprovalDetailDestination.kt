/*
 * Builds PhaseApprovalDetailScreen from the "phaseId" navigation argument and the navigation
 * controller.
 */
package com.mivenex.supervisor

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mivenex.supervisor.ui.screens.PhaseApprovalDetailScreen

@Composable
fun PhaseApprovalDetailDestination(entry: NavBackStackEntry, navController: NavHostController) {
    // If the arguments bundle or the key is missing, an empty string is passed instead of null.
    PhaseApprovalDetailScreen(entry.arguments?.getString("phaseId") ?: "", navController)
}
