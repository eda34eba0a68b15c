/*
 * Renders the text New estimate as button content, with no icon or spacing, unlike the camera and
 * gallery buttons.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AiDamageNewEstimateButtonContent {
    @Composable
    operator fun invoke(scope: RowScope) {
          Text("New estimate")
    }
}
