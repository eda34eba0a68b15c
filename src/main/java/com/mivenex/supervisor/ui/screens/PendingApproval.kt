package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.JobPhase

/** A job phase awaiting approval, with the vehicle and customer it belongs to. */
data class PendingApproval(
    val phase: JobPhase,
    val vehicleLabel: String,
    val customerName: String,
)
