/*
 * Composes the plain text “Approve phase” with default theme styling.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val approvePhaseTitle: @Composable () -> Unit = {
    Text("Approve phase")
}
