/*
 * Immutable issue report carrying any number of photo URI strings and a string timestamp.
 */
package com.mivenex.supervisor.data

data class IssueReport(
    val id: String,
    val type: String,
    val description: String,
    val status: String,
    val vehicleLabel: String,
    val technicianName: String,
    val photoUris: List<String>,
    val createdAt: String
)
