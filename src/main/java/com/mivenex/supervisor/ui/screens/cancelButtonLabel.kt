/*
 * Slate “Cancel” label for RowScope content; its output matches cancelTextButtonLabel and
 * messagesCancelLabel.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.mivenex.supervisor.ui.theme.SpColors

internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = SpColors.slate)
}
