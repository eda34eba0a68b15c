/*
 * Shows every job phase whose status is awaiting approval, drawn from all jobs the Repository
 * returns, as a scrollable list of cards. The fetch runs inside a LaunchedEffect keyed on the
 * screen state's refreshKey, and the lambda passed to state.load produces the list. The when block
 * then chooses the loading, error, empty or list view from that state. Tapping a card whose phase
 * id is not blank opens the approval detail route for that phase.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.StatusChip
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SpColors

/** Lists every phase awaiting approval, flattened across jobs. */
@Composable
fun ApprovalsScreen(viewModel: AppViewModel, navController: NavHostController) {
    val state = rememberScreenState<List<PendingApproval>>()
    // The effect relaunches only when refreshKey changes, so recomposition alone does not refetch.
    LaunchedEffect(state.refreshKey) {
        state.load {
            val jobs = Repository.getJobs()
            // flatMap merges the matches from all jobs into one list. For example, jobs with one
            // and two awaiting phases give three entries, each carrying its own job's vehicle
            // label and customer name.
            jobs.flatMap { job ->
                job.phases.filter {
                    // The match ignores case, so "awaiting_approval" counts too.
                    it.status.equals("AWAITING_APPROVAL", ignoreCase = true)
                }.map { PendingApproval(it, job.vehicleLabel, job.customerName) }
            }
        }
    }

    when {
        // Loading and error views appear only while no data is held, so a list from an earlier
        // load stays visible during a reload or after a failed one.
        state.loading && state.data == null -> LoadingBox()
        state.error != null && state.data == null -> ErrorBox(state.error ?: "") { state.refresh() }
        // orEmpty treats null data as empty, so a load that ends with neither data nor error shows
        // the empty message.
        state.data.orEmpty().isEmpty() -> EmptyBox("No phases are awaiting approval.")
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The phase id is the item key, and a blank id falls back to the entry's hashCode so
            // every row still gets a key.
            items(state.data.orEmpty(), key = {
                it.phase.id.ifBlank { it.hashCode().toString() }
            }) { p ->
                GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        if (p.phase.id.isNotBlank()) {
                            // The blank-id check above keeps a tap from building a route with an
                            // empty id segment.
                            navController.navigate("approval_detail/${p.phase.id}")
                        }
                    }
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the label the leftover width, so the chip stays at the
                        // right edge.
                        Text(
                            p.vehicleLabel.ifBlank { "Vehicle" },
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = Color.White,
                            modifier = Modifier.weight(1f)
                        )
                        StatusChip(p.phase.status)
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(
                        p.phase.name,
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White
                    )
                    Text(
                        "Technician: ${p.phase.technicianName.ifBlank { "Unassigned" }}",
                        style = MaterialTheme.typography.bodySmall,
                        color = SpColors.slate
                    )
                }
            }
        }
    }
}
