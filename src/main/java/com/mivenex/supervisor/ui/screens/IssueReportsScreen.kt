/*
 * Shows the open issue reports and lets a supervisor mark each one acknowledged or resolved.
 * IssueReportsScreen loads the list through rememberScreenState with Repository.getIssueReports
 * and renders one IssueCard per report. IssueCard only draws the report and forwards button clicks
 * back to the screen. Each click marks that report busy, calls Repository.updateIssueReport in a
 * coroutine, then calls state.refresh() to reload the list. A failed update shows as a line of
 * text above the list rather than replacing it.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.api.SupervisorApi
import com.mivenex.supervisor.data.IssueReport
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.StatusChip
import com.mivenex.supervisor.ui.formatTimestamp
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.GradientButton
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.pillShape
import kotlinx.coroutines.launch

/**
 * Issue Reports with Acknowledge / Resolve actions.
 *
 * Lists open issue reports; each action updates the report's status via
 * [Repository.updateIssueReport] and then refreshes the list.
 */
@Composable
fun IssueReportsScreen(viewModel: AppViewModel) {
    // Coroutines launched here are cancelled when the screen leaves composition, so an update
    // still in flight stops along with it.
    val scope = rememberCoroutineScope()
    val state = rememberScreenState<List<IssueReport>>()
    // Id of the report whose update is in flight; disables that card's buttons.
    var busyReportId by remember { mutableStateOf<String?>(null) }
    // Message from the last failed update, shown above the list; null hides the line.
    var actionError by remember { mutableStateOf<String?>(null) }

    // The effect runs once on first composition and restarts each time state.refreshKey changes
    // value.
    LaunchedEffect(state.refreshKey) {
        // Only the OPEN queue is shown here.
        state.load { Repository.getIssueReports("OPEN") }
    }

    when {
        // The spinner takes over the screen only while nothing has been loaded yet; during a later
        // reload the previous list stays visible.
        state.loading && state.data == null -> LoadingBox()
        // An error replaces the content only when there is no earlier data to fall back on. With
        // stale data the else branch still shows the old list. The lambda passed to ErrorBox
        // retries by calling state.refresh().
        state.error != null && state.data == null -> ErrorBox(state.error ?: "") { state.refresh() }
        else -> {
            // Data can still be null here, for example when not loading, with no error and no
            // data, so orEmpty turns that into the empty-state message.
            val reports = state.data.orEmpty()
            Column(Modifier.fillMaxSize()) {
                // Surface the most recent action failure inline (auto-clears on the
                // next action via `actionError = null` below).
                actionError?.let { msg ->
                    Text(
                        msg,
                        Modifier.padding(16.dp),
                        color = SpColors.red,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                if (reports.isEmpty()) {
                    EmptyBox("No open issue reports.")
                } else {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The report id is the item key; a blank id falls back to the report's
                        // hashCode as a string so that item still gets a key.
                        items(
                            reports,
                            key = { it.id.ifBlank { it.hashCode().toString() } }
                        ) { report ->
                            IssueCard(
                                report = report,
                                busy = busyReportId == report.id,
                                onAcknowledge = {
                                    busyReportId = report.id
                                    actionError = null
                                    scope.launch {
                                        // The list is reloaded only when the update returns
                                        // without throwing. On failure the message is set and the
                                        // list keeps its current contents.
                                        try {
                                            Repository.updateIssueReport(report.id, "ACKNOWLEDGED")
                                            state.refresh()
                                        } catch (e: Exception) {
                                            actionError = e.message ?: "Failed to update issue"
                                        } finally {
                                            // Runs on success and failure alike, so the card's
                                            // buttons become enabled again either way.
                                            busyReportId = null
                                        }
                                    }
                                },
                                onResolve = {
                                    busyReportId = report.id
                                    actionError = null
                                    scope.launch {
                                        // Same sequence as Acknowledge, but it sends "RESOLVED" as
                                        // the new status.
                                        try {
                                            Repository.updateIssueReport(report.id, "RESOLVED")
                                            state.refresh()
                                        } catch (e: Exception) {
                                            actionError = e.message ?: "Failed to update issue"
                                        } finally {
                                            busyReportId = null
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stateless card: it draws the report's fields and calls the two callbacks, while busy disables
 * its buttons.
 */
@Composable
private fun IssueCard(
    report: IssueReport,
    busy: Boolean,
    onAcknowledge: () -> Unit,
    onResolve: () -> Unit
) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Underscores in the type become spaces, so "FLAT_TIRE" shows as "FLAT TIRE". The
            // weight lets the title take the leftover width so the status chip stays at the end.
            Text(
                report.type.replace('_', ' '),
                Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            StatusChip(report.status)
        }
        // This line appears when at least one of the two fields is non-blank. The filter drops the
        // blank one so no stray separator remains: vehicle "Van 4" with an empty technician shows
        // just "Van 4".
        if (report.vehicleLabel.isNotBlank() || report.technicianName.isNotBlank()) {
            Text(
                listOf(report.vehicleLabel, report.technicianName)
                    .filter { it.isNotBlank() }.joinToString(" — "),
                color = SpColors.slate,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(Modifier.height(8.dp))
        // A blank description shows the fallback text instead of an empty line.
        Text(
            report.description.ifBlank { "No description" },
            color = Color.White,
            style = MaterialTheme.typography.bodyMedium
        )
        // The timestamp line is skipped entirely when createdAt is blank, so formatTimestamp never
        // receives an empty string.
        if (report.createdAt.isNotBlank()) {
            Text(
                formatTimestamp(report.createdAt),
                color = SpColors.slate,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Photos attached to the report.
        if (report.photoUris.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each URI goes through SupervisorApi.absoluteUrl before Coil loads it, and is
                // shown as a 100 dp rounded square cropped to fill.
                items(report.photoUris) { uri ->
                    AsyncImage(
                        model = SupervisorApi.absoluteUrl(uri),
                        contentDescription = "Issue photo",
                        modifier = Modifier.size(100.dp).clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Acknowledge is enabled only when the card is not busy and the status equals OPEN,
            // ignoring case. A status of "open" qualifies, while "ACKNOWLEDGED" does not.
            OutlinedButton(
                onClick = onAcknowledge,
                modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                enabled = !busy && report.status.equals("OPEN", ignoreCase = true),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White,
                    disabledContentColor = SpColors.slateDim
                ),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                shape = pillShape
            ) { Text("Acknowledge") }
            // Resolve checks only the busy flag, not the status, so it stays enabled for an
            // acknowledged report too.
            GradientButton(
                text = "Resolve",
                onClick = onResolve,
                modifier = Modifier.weight(1f),
                enabled = !busy
            )
        }
    }
}
