/*
 * Conversation summary with its last message and unread count, whose vehicle fields default to
 * empty strings when not passed.
 */
package com.mivenex.supervisor.data

data class Conversation(
    val id: String,
    val customerName: String,
    val lastMessage: String,
    val updatedAt: String,
    val unreadCount: Int,
    val vehicleInfo: String = "",
    val currentStage: String = "",
    val vehicleId: String = "",
)
