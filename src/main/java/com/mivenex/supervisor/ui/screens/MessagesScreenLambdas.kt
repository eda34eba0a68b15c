/*
 * Fixed Compose content for messaging vehicles and emergency broadcasts: labels, a title, a
 * placeholder, two tinted icons and a row divider. Each val holds one lambda object built once, so
 * every caller gets the same instance on each recomposition.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mivenex.supervisor.ui.theme.SpColors

/**
 * lambda1, lambda2, lambda3, lambda5 and emptyMessagesContent each compose no UI, so any slot
 * given one stays empty.
 */
internal val lambda1: @Composable () -> Unit = {}

internal val lambda2: @Composable () -> Unit = {}

internal val lambda3: @Composable () -> Unit = {}

/**
 * A 32 dp tall vertical line in androidBlue at 20% alpha; the RowScope receiver lets it go
 * wherever row content is expected.
 */
internal val rowDividerContent: @Composable RowScope.() -> Unit = {
    VerticalDivider(
        modifier = Modifier.height(32.dp),
        color = SpColors.androidBlue.copy(alpha = 0.2f),
    )
}

internal val lambda5: @Composable () -> Unit = {}

/**
 * Same text and colour as cancelButtonLabel and cancelTextButtonLabel, which are separate values,
 * so a change here does not carry over to them.
 */
internal val messagesCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = SpColors.slate)
}

internal val emergencyBroadcastLabel: @Composable () -> Unit = {
    Text("Emergency broadcast")
}

internal val messageFieldLabel: @Composable () -> Unit = {
    Text("Message")
}

internal val messagePlaceholder: @Composable () -> Unit = {
    Text("Message…")
}

/**
 * The second argument is the accessibility content description; it repeats the
 * emergencyBroadcastLabel text.
 */
internal val emergencyBroadcastIcon: @Composable () -> Unit = { Icon(Icons.Filled.Campaign, "Emergency broadcast", tint = SpColors.amber) }

internal val messageVehicleIcon: @Composable () -> Unit = { Icon(Icons.Filled.Add, "Message a vehicle", tint = SpColors.blue) }

internal val emptyMessagesContent: @Composable () -> Unit = { }

internal val closeButtonContent: @Composable RowScope.() -> Unit = { Text("Close", color = SpColors.blue) }

internal val messageVehicleTitle: @Composable () -> Unit = { Text("Message a vehicle") }
