/*
 * Builds ShopWallDetailScreen from the "vehicleId" navigation argument and the navigation
 * controller.
 */
package com.mivenex.supervisor

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mivenex.supervisor.ui.screens.ShopWallDetailScreen

@Composable
fun ShopWallDetailDestination(entry: NavBackStackEntry, navController: NavHostController) {
    // If the arguments bundle or the key is missing, an empty string is passed instead of null.
    ShopWallDetailScreen(entry.arguments?.getString("vehicleId") ?: "", navController)
}
