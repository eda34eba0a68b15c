/*
 * Immutable record of one activity event, tied to a job and phase, with a read flag.
 */
package com.mivenex.supervisor.data

data class ActivityItem(
    val id: String,
    val jobId: String,
    val phaseId: String,
    val vehicleLabel: String,
    val stageName: String,
    val technicianName: String,
    val activityType: String,
    val isRead: Boolean,
    val createdAt: String,
)
