/*
 * Loads the shop floor job list from Repository and shows it as a scrolling list of cards, with
 * separate loading, error and empty views. ShopFloorScreen runs the load through a screen-state
 * holder and hands each job to JobCard. JobCard reports the current phase's id back when tapped,
 * and a non-null id navigates to the "approval_detail/{id}" route. Cards read only the job and its
 * current phase, and put placeholder text in place of blank fields.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.data.Job
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.StatusChip
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SpColors

/** Lists shop floor jobs as cards; tapping a card opens the approval of its current phase. */
@Composable
fun ShopFloorScreen(viewModel: AppViewModel, navController: NavHostController) {
    val state = rememberScreenState<List<Job>>()
    // The effect is keyed on refreshKey, so the load runs on first composition and again each time
    // that key changes, as the retry action is meant to do.
    LaunchedEffect(state.refreshKey) { state.load { Repository.getJobs() } }
    when {
        // The spinner and error views only replace the screen while no data is held, so a failed
        // or running reload keeps the last list visible.
        state.loading && state.data == null -> LoadingBox()
        state.error != null && state.data == null -> ErrorBox(state.error ?: "", onRetry = state::refresh)
        else -> {
            val jobs = state.data.orEmpty()
            if (jobs.isEmpty()) EmptyBox("No jobs on the shop floor.")
            else LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A job with a blank id is keyed by its hash code instead, so the list still gets
                // a key for it.
                items(jobs, key = { it.id.ifBlank { it.hashCode().toString() } }) { job ->
                    JobCard(job) { approvalId ->
                        if (approvalId != null) navController.navigate("approval_detail/$approvalId")
                    }
                }
            }
        }
    }
}

@Composable
private fun JobCard(job: Job, onOpenPhase: (String?) -> Unit) {
    val phase = job.currentPhase
    // A blank phase id becomes null here, so JobCard sends null rather than a route with an empty
    // id.
    GlassCard(modifier = Modifier.fillMaxWidth(), onClick = { onOpenPhase(phase?.id?.ifBlank { null }) }) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()) {
            Text(job.vehicleLabel.ifBlank { "Vehicle" }, style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold, color = Color.White, modifier = Modifier.weight(1f))
            // The phase status wins even if blank; otherwise the job status is used, and "PENDING"
            // only when that is blank too, e.g. no phase and status "" shows PENDING.
            StatusChip(phase?.status ?: job.status.ifBlank { "PENDING" })
        }
        if (job.customerName.isNotBlank()) {
            Text(job.customerName, style = MaterialTheme.typography.bodySmall, color = SpColors.slate)
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A missing or blank phase name shows "—".
            Text("Phase: ${phase?.name?.ifBlank { null } ?: "—"}", style = MaterialTheme.typography.bodyMedium,
                color = Color.White, modifier = Modifier.weight(1f))
            Icon(Icons.Filled.Person, contentDescription = null, tint = SpColors.slate,
                modifier = Modifier.padding(end = 4.dp))
            // A missing or blank technician name shows "Unassigned".
            Text(phase?.technicianName?.ifBlank { null } ?: "Unassigned",
                style = MaterialTheme.typography.bodySmall, color = SpColors.slate)
        }
    }
}
