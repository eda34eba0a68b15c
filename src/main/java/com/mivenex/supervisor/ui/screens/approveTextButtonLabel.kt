/*
 * Blue “Approve” label with a RowScope receiver, the plain-weight counterpart of
 * approveButtonLabel.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.mivenex.supervisor.ui.theme.SpColors

internal val approveTextButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Approve", color = SpColors.blue)
}
