/*
 * One chat message, where fromCustomer marks which side sent it and the timestamp is text.
 */
package com.mivenex.supervisor.data

data class ChatMessage(
    val id: String,
    val body: String,
    val fromCustomer: Boolean,
    val senderName: String,
    val createdAt: String,
)
