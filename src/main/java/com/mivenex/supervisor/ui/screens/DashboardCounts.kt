package com.mivenex.supervisor.ui.screens

/** Counts shown on the dashboard. */
data class DashboardCounts(
    val vehiclesOnFloor: Int,
    val awaitingApproval: Int,
    val openIssues: Int,
)
