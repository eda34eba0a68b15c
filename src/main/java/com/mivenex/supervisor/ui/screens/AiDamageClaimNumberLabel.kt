/*
 * Renders the fixed text Claim # as a composable label when invoked.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamageClaimNumberLabel {
    @Composable
    operator fun invoke() {
        Text("Claim #")
    }
}
