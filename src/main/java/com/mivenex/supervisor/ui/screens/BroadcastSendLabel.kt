package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.mivenex.supervisor.ui.theme.SpColors

/**
 * Dimmed while the message is blank, and red once it has text.
 */
@Composable
private fun RowScope.BroadcastSendLabel(content: String) {
    Text(
        "Send to all",
        color = if (content.isBlank()) SpColors.slateDim else SpColors.red,
    )
}
