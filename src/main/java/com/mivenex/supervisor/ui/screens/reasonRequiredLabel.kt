/*
 * Composes the fixed text “Reason (required)”; it only labels and enforces nothing.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val reasonRequiredLabel: @Composable () -> Unit = {
    Text("Reason (required)")
}
