/*
 * Composes the plain text “Return to technician” with default styling.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val returnToTechnicianLabel: @Composable () -> Unit = {
    Text("Return to technician")
}
