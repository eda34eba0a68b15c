/*
 * Immutable value holding an estimate's id, name and print URL as strings.
 */
package com.mivenex.supervisor.data

data class FolderEstimate(val id: String, val name: String, val printUrl: String)
