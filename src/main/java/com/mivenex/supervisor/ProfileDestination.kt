/*
 * Wraps ProfileScreen as a navigation destination, passing only the view model.
 */
package com.mivenex.supervisor

import androidx.compose.runtime.Composable
import com.mivenex.supervisor.ui.screens.ProfileScreen

@Composable
fun ProfileDestination(viewModel: AppViewModel) {
    ProfileScreen(viewModel)
}
