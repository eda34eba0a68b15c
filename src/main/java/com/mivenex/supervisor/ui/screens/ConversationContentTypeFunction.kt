package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.Conversation

// Maps a list index to the content type of the conversation at that index.
private fun conversationContentType(contentType: (Conversation) -> Any?, items: List<Conversation>): (Int) -> Any? =
    { index -> contentType(items[index]) }
