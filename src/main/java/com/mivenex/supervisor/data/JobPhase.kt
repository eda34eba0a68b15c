/*
 * Immutable value for one phase of a job; instructions default to empty when omitted.
 */
package com.mivenex.supervisor.data

data class JobPhase(
    val id: String,
    val jobId: String,
    val name: String,
    val status: String,
    val technicianName: String,
    val sortOrder: Int,
    val instructions: String = ""
)
