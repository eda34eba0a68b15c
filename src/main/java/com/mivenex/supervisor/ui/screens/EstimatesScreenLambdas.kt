/*
 * Keeps a label and an icon as top-level composable lambdas, so each caller gets the same
 * instance.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val aiDraftLabel: @Composable () -> Unit = { Text("AI draft") }

/**
 * A null contentDescription marks the icon as decorative for accessibility services.
 */
internal val aiDraftIcon: @Composable () -> Unit = { Icon(Icons.Filled.AutoAwesome, contentDescription = null) }
