/*
 * Immutable notification with title, message, read flag and a creation time held as text.
 */
package com.mivenex.supervisor.data

data class AppNotification(
    val id: String,
    val title: String,
    val message: String,
    val isRead: Boolean,
    val createdAt: String,
)
