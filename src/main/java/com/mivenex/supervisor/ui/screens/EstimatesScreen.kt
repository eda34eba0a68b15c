/*
 * Shows the estimates returned by Repository.getEstimates, with a row of status chips that filters
 * them on the client. The state object from rememberScreenState holds the loading flag, error and
 * data. The LaunchedEffect runs the load again whenever that object's refreshKey changes, and the
 * error box's retry calls state.refresh(). Tapping a card with a non-blank id opens its detail
 * route. A floating button to the AI estimate route appears only when the session grants
 * TAB_ESTIMATES, and EstimateCard draws one estimate with fallbacks for blank fields.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.data.Estimate
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.StatusChip
import com.mivenex.supervisor.ui.formatTimestamp
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SpColors
import java.util.Locale

/**
 * "ALL" turns filtering off. The other entries are compared to Estimate.status ignoring case, so a
 * status of "approved" still matches the APPROVED chip.
 */
private val STATUS_FILTERS = listOf("ALL", "DRAFT", "PENDING", "APPROVED", "REJECTED")

@Composable
fun EstimatesScreen(viewModel: AppViewModel, navController: NavHostController) {
    val state = rememberScreenState<List<Estimate>>()
    // rememberSaveable keeps the selected chip across recomposition and configuration changes such
    // as rotation. The starting value is "ALL", which shows every estimate.
    var filter by rememberSaveable { mutableStateOf("ALL") }
    // AI estimate creation is gated on the Estimates tab permission.
    val canCreateAiDraft = viewModel.session?.hasAny("TAB_ESTIMATES") == true

    // Keyed on refreshKey, so the load runs on first composition and again each time the key
    // changes. A new key cancels the previous effect's coroutine before the new one starts.
    LaunchedEffect(state.refreshKey) {
        state.load { Repository.getEstimates() }
    }

    // The transparent container lets whatever is drawn behind this screen show through.
    Scaffold(
        floatingActionButton = {
            if (canCreateAiDraft) {
                ExtendedFloatingActionButton(
                    text = { Text("New Estimate") },
                    icon = { Icon(Icons.AutoMirrored.Filled.Assignment, contentDescription = null) },
                    onClick = { navController.navigate("ai_estimate") },
                    containerColor = SpColors.blue,
                    contentColor = Color.White
                )
            }
        },
        containerColor = Color.Transparent
    ) { padding ->
      Column(Modifier.fillMaxSize().padding(padding)) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A chip click only changes filter. Recomposition then filters the data already loaded
            // again, with no new repository call.
            items(STATUS_FILTERS) { status ->
                FilterChip(
                    selected = filter == status,
                    onClick = { filter = status },
                    label = { Text(status) },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = SpColors.glassFill,
                        labelColor = SpColors.slate,
                        selectedContainerColor = SpColors.blue.copy(alpha = 0.15f),
                        selectedLabelColor = Color(0xFF93C5FD)
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        enabled = true, selected = filter == status,
                        borderColor = SpColors.glassBorder,
                        selectedBorderColor = SpColors.blue.copy(alpha = 0.4f)
                    )
                )
            }
        }

        when {
            // The spinner and error box replace the list only while there is no data. Once a list
            // has loaded, a later reload or error keeps showing the previous list.
            state.loading && state.data == null -> LoadingBox()
            // The ?: "" fallback only satisfies the non-null parameter type, since error was
            // already checked for null in this branch.
            state.error != null && state.data == null -> ErrorBox(state.error ?: "") { state.refresh() }
            else -> {
                // This branch is also reached when data is null and neither loading nor error
                // applies; that case shows the empty message.
                val all = state.data ?: emptyList()
                val visible = all.filter {
                    filter == "ALL" || it.status.equals(filter, ignoreCase = true)
                }
                if (visible.isEmpty()) {
                    // For example, with PENDING selected and no matches this reads "No estimates
                    // with status PENDING.", while under ALL it reads just "No estimates.".
                    EmptyBox("No estimates${if (filter != "ALL") " with status $filter" else ""}.")
                } else {
                    // The 88dp bottom padding leaves room below the last card so it can scroll
                    // clear of the floating button.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Lazy list keys must be unique. An estimate with a blank id falls back to
                        // its hashCode as a string, and the click handler skips navigation for it.
                        items(visible, key = { it.id.ifBlank { it.hashCode().toString() } }) { est ->
                            EstimateCard(
                                estimate = est,
                                onClick = {
                                    if (est.id.isNotBlank())
                                        navController.navigate("estimate_detail/${est.id}")
                                }
                            )
                        }
                    }
                }
            }
        }
      }
    }
}

@Composable
private fun EstimateCard(estimate: Estimate, onClick: () -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Title falls back from vehicleLabel to customerName to the word "Estimate".
            // weight(1f) gives it the spare width so the status chip stays at the right edge.
            Text(
                estimate.vehicleLabel.ifBlank { estimate.customerName.ifBlank { "Estimate" } },
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            StatusChip(estimate.status)
        }
        Spacer(Modifier.height(4.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                estimate.customerName.ifBlank { "—" },
                color = SpColors.slate,
                style = MaterialTheme.typography.bodySmall
            )
            // The "$" is a literal because no identifier follows it in the template. Locale.US
            // fixes the separators, so a total of 1234.5 shows as "$1,234.50".
            Text(
                String.format(Locale.US, "$%,.2f", estimate.total),
                color = SpColors.blue,
                style = MaterialTheme.typography.titleSmall
            )
        }
        // The timestamp line is left out entirely when createdAt is blank, instead of passing an
        // empty string to formatTimestamp.
        if (estimate.createdAt.isNotBlank()) {
            Text(
                formatTimestamp(estimate.createdAt),
                color = SpColors.slate,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
