/*
 * Wraps IssueReportsScreen as a navigation destination, passing only the view model through.
 */
package com.mivenex.supervisor

import androidx.compose.runtime.Composable
import com.mivenex.supervisor.ui.screens.IssueReportsScreen

@Composable
fun IssueReportsDestination(viewModel: AppViewModel) {
    IssueReportsScreen(viewModel)
}
