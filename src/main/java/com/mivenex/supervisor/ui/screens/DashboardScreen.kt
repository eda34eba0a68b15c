/*
 * Renders the supervisor dashboard. It loads jobs and open issue reports from Repository and
 * reduces them to three counts. Those counts, plus the view model's unread activity count, appear
 * as four tappable cards that navigate to fixed routes. Below them is a quick-link card for each
 * module the user's permissions make visible. Loading runs inside a LaunchedEffect keyed on the
 * screen state's refreshKey, so calling refresh() triggers a reload.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.nav.ModuleRegistry
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SectionLabel
import com.mivenex.supervisor.ui.theme.SpColors

@Composable
fun DashboardScreen(viewModel: AppViewModel, navController: NavHostController) {
    // Holds loading, data, error and refreshKey for this screen; data is the DashboardCounts
    // produced by the load block below.
    val state = rememberScreenState<DashboardCounts>()

    // Keyed on refreshKey, so the load runs on first composition and again whenever refresh()
    // changes the key, as the ErrorBox retry does.
    LaunchedEffect(state.refreshKey) {
        state.load {
            // A failed fetch becomes an empty list, so its counts show 0 rather than surfacing as
            // an error.
            val jobs = try { Repository.getJobs() } catch (e: Exception) { emptyList() }
            val issues = try { Repository.getIssueReports("OPEN") } catch (e: Exception) { emptyList() }
            // Status checks ignore case. Jobs with statuses IN_PROGRESS, completed and CLOSED give
            // vehiclesOnFloor 1. awaitingApproval sums matching phases over every job, including
            // finished ones: two jobs with 2 and 1 AWAITING_APPROVAL phases give 3.
            DashboardCounts(
                vehiclesOnFloor = jobs.count { !it.status.equals("COMPLETED", true) && !it.status.equals("CLOSED", true) },
                awaitingApproval = jobs.sumOf { j -> j.phases.count { it.status.equals("AWAITING_APPROVAL", true) } },
                openIssues = issues.size,
            )
        }
    }

    when {
        // The spinner shows only before any data exists; during a later reload the previous counts
        // stay on screen.
        state.loading && state.data == null -> LoadingBox()
        // The error replaces the screen only when there is nothing to show; the ?: "" covers the
        // property read not being smart-cast.
        state.error != null && state.data == null -> ErrorBox(state.error ?: "") { state.refresh() }
        else -> {
            // Zero counts cover the case where there is no data, no error and no loading, such as
            // composition before the effect starts.
            val counts = state.data ?: DashboardCounts(0, 0, 0)
            // Read straight from the view model, so this count is not part of the load above and
            // does not wait on it.
            val unread = viewModel.activityFeed.unreadCount
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                // Falls back to "Supervisor" when there is no session, no first name, or the first
                // name is blank.
                Text(
                    "Welcome, ${viewModel.session?.firstName?.takeIf { it.isNotBlank() } ?: "Supervisor"}",
                    style = MaterialTheme.typography.titleLarge,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(16.dp))

                // Each card takes weight 1f, so the two cards share the row width equally.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    CountCard("Vehicles on floor", counts.vehiclesOnFloor, Icons.Filled.DirectionsCar, SpColors.blue, Modifier.weight(1f)) {
                        navController.navigate("shop_floor")
                    }
                    CountCard("Awaiting approval", counts.awaitingApproval, Icons.Filled.CheckCircle, SpColors.amber, Modifier.weight(1f)) {
                        navController.navigate("approvals")
                    }
                }
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    CountCard("Open issues", counts.openIssues, Icons.Filled.ReportProblem, SpColors.red, Modifier.weight(1f)) {
                        navController.navigate("issues")
                    }
                    CountCard("Unread activity", unread, Icons.Filled.NotificationsActive, SpColors.green, Modifier.weight(1f)) {
                        navController.navigate("activity_feed")
                    }
                }

                Spacer(Modifier.height(24.dp))
                SectionLabel("Quick links")
                Spacer(Modifier.height(8.dp))
                // Quick links to the other visible modules (everything except Dashboard itself).
                ModuleRegistry.visibleModules(viewModel.permissions)
                    .filter { it.route != "dashboard" }
                    .forEach { module ->
                        GlassCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            onClick = { navController.navigate(module.route) },
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(module.icon, null, tint = SpColors.blue)
                                // A Spacer padded 8dp on each side leaves a 16dp gap between icon
                                // and label.
                                Spacer(Modifier.padding(horizontal = 8.dp))
                                Text(module.label, color = Color.White, style = MaterialTheme.typography.bodyLarge)
                            }
                        }
                    }
            }
        }
    }
}

/**
 * A clickable card with a tinted circular icon, a large count and a small label. It is used only
 * for the four dashboard counters.
 */
@Composable
private fun CountCard(
    label: String,
    count: Int,
    icon: ImageVector,
    iconTint: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    GlassCard(modifier = modifier, onClick = onClick) {
        // The same tint at 15% alpha forms the circle behind the icon, pairing each icon with its
        // own color.
        Box(
            modifier = Modifier
                .size(36.dp)
                .background(iconTint.copy(alpha = 0.15f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // No content description is given; the label text below names the card.
            Icon(icon, null, modifier = Modifier.size(20.dp), tint = iconTint)
        }
        Spacer(Modifier.height(10.dp))
        Text(
            count.toString(),
            style = MaterialTheme.typography.headlineMedium,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
        Text(label, style = MaterialTheme.typography.bodySmall, color = SpColors.slate)
    }
}
