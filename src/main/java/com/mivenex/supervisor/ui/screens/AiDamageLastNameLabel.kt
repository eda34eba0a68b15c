/*
 * Renders the fixed text Last name as a composable label when invoked.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamageLastNameLabel {
    @Composable
    operator fun invoke() {
        Text("Last name")
    }
}
