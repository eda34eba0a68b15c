/*
 * Composes a Close icon tinted pure white with a “Close” content description, so it shows only
 * against a darker background.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Close", tint = Color.White)
}
