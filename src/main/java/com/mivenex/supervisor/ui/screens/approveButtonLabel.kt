/*
 * Semibold “Approve” label for RowScope content; the weight sets it apart from the blue
 * approveTextButtonLabel.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val approveButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Approve", fontWeight = FontWeight.SemiBold)
}
