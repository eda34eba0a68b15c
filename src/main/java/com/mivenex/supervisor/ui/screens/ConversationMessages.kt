package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.ChatMessage
import com.mivenex.supervisor.data.Repository

/**
 * Passes straight to the repository, so its exceptions reach the caller.
 */
suspend fun loadConversationMessages(conversationId: String): List<ChatMessage> {
    return Repository.getConversationMessages(conversationId)
}
