/*
 * Pairs a list of activity items with an unread count supplied separately, not computed here.
 */
package com.mivenex.supervisor.data

data class ActivityFeed(
    val items: List<ActivityItem>,
    val unreadCount: Int,
)
