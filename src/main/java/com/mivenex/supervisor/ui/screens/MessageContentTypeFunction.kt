package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.ChatMessage

// Maps a list index to the content type of the message at that index.
private fun messageContentType(contentType: (ChatMessage) -> Any?, items: List<ChatMessage>): (Int) -> Any? =
    { index -> contentType(items[index]) }
