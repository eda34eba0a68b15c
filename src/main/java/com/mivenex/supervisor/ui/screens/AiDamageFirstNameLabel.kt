/*
 * Renders the fixed text First name as a composable label when invoked.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamageFirstNameLabel {
    @Composable
    operator fun invoke() {
        Text("First name")
    }
}
