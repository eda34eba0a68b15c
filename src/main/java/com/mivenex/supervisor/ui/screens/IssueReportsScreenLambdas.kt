/*
 * Holds the acknowledge button's text as one shared lambda with a RowScope receiver.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val acknowledgeButtonContent: @Composable RowScope.() -> Unit = { Text("Acknowledge") }
