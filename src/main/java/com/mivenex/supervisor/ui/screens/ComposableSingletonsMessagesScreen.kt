package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.mivenex.supervisor.ui.theme.SpColors

/**
 * Both icons pass a content description so screen readers announce them. Their tint colour alone
 * tells those users nothing.
 */
internal val emergencyBroadcastIcon: @Composable () -> Unit = { Icon(Icons.Filled.Campaign, "Emergency broadcast", tint = SpColors.amber) }

internal val messageVehicleIcon: @Composable () -> Unit = { Icon(Icons.Filled.Add, "Message a vehicle", tint = SpColors.blue) }

/**
 * Emits no UI at all.
 */
internal val emptyMessagesContent: @Composable () -> Unit = { }

internal val closeButtonContent: @Composable RowScope.() -> Unit = { Text("Close", color = SpColors.blue) }

internal val messageVehicleTitle: @Composable () -> Unit = { Text("Message a vehicle") }
