package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.ChatMessage

// Maps a list index to the key of the message at that index.
private fun messageItemKey(key: (ChatMessage) -> Any, items: List<ChatMessage>): (Int) -> Any =
    { index -> key(items[index]) }
