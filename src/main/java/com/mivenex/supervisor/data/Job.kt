/*
 * Immutable job record that derives its current phase from its phases' statuses.
 */
package com.mivenex.supervisor.data

data class Job(
    val id: String, val vehicleLabel: String, val customerName: String,
    val status: String, val phases: List<JobPhase>
) {
    /**
     * Statuses match ignoring case: the first IN_PROGRESS phase wins, then the first
     * AWAITING_APPROVAL, then the first phase neither COMPLETED nor APPROVED, else the last phase;
     * null only when phases is empty.
     */
    val currentPhase: JobPhase?
        get() = phases.firstOrNull { it.status.equals("IN_PROGRESS", ignoreCase = true) }
            ?: phases.firstOrNull { it.status.equals("AWAITING_APPROVAL", ignoreCase = true) }
            ?: phases.firstOrNull {
                !it.status.equals("COMPLETED", ignoreCase = true) && !it.status.equals("APPROVED", ignoreCase = true)
            }
            ?: phases.lastOrNull()
}
