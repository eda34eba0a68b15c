/*
 * Immutable document record whose createdAt is a Long, not a string.
 */
package com.mivenex.supervisor.data

data class FolderDoc(val id: String, val name: String, val mime: String, val badge: String, val createdAt: Long)
