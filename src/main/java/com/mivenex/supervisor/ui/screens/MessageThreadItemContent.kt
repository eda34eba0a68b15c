package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.mivenex.supervisor.data.ChatMessage

/**
 * Draws the message at each index of the captured list as a bubble.
 */
private fun messageThreadItemContent(items: List<ChatMessage>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    MessageBubble(message = items[index])
}
