/*
 * Renders the fixed text VIN as a composable label when invoked.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamageVinLabel {
    @Composable
    operator fun invoke() {
        Text("VIN")
    }
}
