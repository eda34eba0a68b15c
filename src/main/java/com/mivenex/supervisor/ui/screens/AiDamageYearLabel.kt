/*
 * Renders the fixed text Year as a composable label when invoked.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamageYearLabel {
    @Composable
    operator fun invoke() {
        Text("Year")
    }
}
