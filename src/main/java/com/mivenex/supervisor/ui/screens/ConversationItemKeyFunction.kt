package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.Conversation

// Maps a list index to the key of the conversation at that index.
private fun conversationItemKey(key: (Conversation) -> Any, items: List<Conversation>): (Int) -> Any =
    { index -> key(items[index]) }
