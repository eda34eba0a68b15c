/*
 * Composes the fixed text “Note (optional)” as a label.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val noteOptionalLabel: @Composable () -> Unit = {
    Text("Note (optional)")
}
