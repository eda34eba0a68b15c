/*
 * Renders the fixed text Insurance company as a composable label when it is invoked.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamageInsuranceCompanyLabel {
    @Composable
    operator fun invoke() {
        Text("Insurance company")
    }
}
