/*
 * Renders the fixed text Policy # as a composable label when invoked.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamagePolicyNumberLabel {
    @Composable
    operator fun invoke() {
        Text("Policy #")
    }
}
