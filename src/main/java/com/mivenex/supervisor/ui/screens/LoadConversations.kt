package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.Conversation
import com.mivenex.supervisor.data.Repository

/**
 * No error handling here, so repository exceptions reach the caller unchanged.
 */
suspend fun loadConversations(): List<Conversation> {
    return Repository.getConversations()
}
