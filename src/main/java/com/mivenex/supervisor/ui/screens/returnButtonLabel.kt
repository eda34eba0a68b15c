/*
 * Semibold “Return” label for RowScope content, matching the weight of approveButtonLabel.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val returnButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Return", fontWeight = FontWeight.SemiBold)
}
