/*
 * Renders the fixed text License plate as a composable label when invoked.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamageLicensePlateLabel {
    @Composable
    operator fun invoke() {
        Text("License plate")
    }
}
