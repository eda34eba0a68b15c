package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.mivenex.supervisor.data.Conversation

@Composable
private fun RowScope.UnreadCountLabel(convo: Conversation) {
    // Shows the raw count as is, with zero included and no cap.
    Text(convo.unreadCount.toString())
}
