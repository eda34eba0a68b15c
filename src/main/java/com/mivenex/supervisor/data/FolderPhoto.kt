/*
 * Immutable photo record; equality compares id, label and url together.
 */
package com.mivenex.supervisor.data

data class FolderPhoto(val id: String, val label: String, val url: String)
