/*
 * Shows one estimate fetched with Repository.getEstimate and lets a permitted user approve it,
 * reject it or move it to the shop floor. A LaunchedEffect loads the estimate into the screen
 * state. Approve and reject go through a local runAction helper, which calls the Repository and
 * then reloads the estimate with state.refresh(). Move to Shop Floor instead leaves the screen
 * once it succeeds. All three buttons share the busy and actionError state, so only one action can
 * run at a time and only the latest failure is shown.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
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
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LabeledValue
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.StatusChip
import com.mivenex.supervisor.ui.formatTimestamp
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.GradientButton
import com.mivenex.supervisor.ui.theme.SectionLabel
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.pillShape

import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun EstimateDetailScreen(estimateId: String, viewModel: AppViewModel, navController: NavHostController) {
    val scope = rememberCoroutineScope()
    val state = rememberScreenState<Estimate>()
    // Holds the message of the last failed action. It is kept apart from the load error so that a
    // failed action leaves the estimate on screen.
    var actionError by remember { mutableStateOf<String?>(null) }
    // Shared by every action button, so starting any action disables all of them until it
    // finishes.
    var busy by remember { mutableStateOf(false) }

    val session = viewModel.session
    // With no session this is false, and the Actions section is not shown at all.
    val canApproveReject = session?.hasAny("TAB_ESTIMATES", "TAB_FINANCIAL") ?: false
    val canMoveToShop = session?.hasAny("TAB_ESTIMATES", "TAB_ASSIGN") ?: false

    // Runs again whenever estimateId or state.refreshKey changes.
    LaunchedEffect(state.refreshKey, estimateId) {
        state.load { Repository.getEstimate(estimateId) }
    }

    when {
        // The spinner replaces the content only when no estimate has loaded yet; a later reload
        // keeps showing the current estimate.
        state.loading && state.data == null -> LoadingBox()
        // A load error replaces the content only when there is no estimate; with an estimate
        // already loaded, the else branch shows it instead.
        state.error != null && state.data == null ->
            ErrorBox(message = state.error ?: "", onRetry = { state.refresh() })
        else -> {
            // If nothing is loading, there is no error and there is still no data, the composable
            // returns early and draws nothing.
            val estimate = state.data ?: return

            // Sets busy, clears the old error and launches block. On success it reloads the
            // estimate. On an exception it stores the message, or "Action failed" when the message
            // is null. busy is cleared in every case.
            fun runAction(block: suspend () -> Unit) {
                busy = true
                actionError = null
                scope.launch {
                    try {
                        block()
                        state.refresh()
                    } catch (e: Exception) {
                        actionError = e.message ?: "Action failed"
                    } finally {
                        busy = false
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) gives the title the remaining width so the status chip stays at
                    // the right edge. A blank label falls back to "Estimate".
                    Text(
                        text = estimate.vehicleLabel.ifBlank { "Estimate" },
                        style = MaterialTheme.typography.titleLarge,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )
                    StatusChip(estimate.status)
                }

                Spacer(Modifier.height(8.dp))
                LabeledValue("Customer", estimate.customerName)
                LabeledValue("Created", formatTimestamp(estimate.createdAt))

                Spacer(Modifier.height(12.dp))

                GlassCard(Modifier.fillMaxWidth()) {
                    SectionLabel("Total")
                    // Locale.US keeps the grouping and decimal separators fixed, so a total of
                    // 1234.5 shows as "$1,234.50".
                    Text(
                        String.format(Locale.US, "$%,.2f", estimate.total),
                        style = MaterialTheme.typography.headlineMedium,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                // Appears only after a failed action and is cleared when the next action starts.
                actionError?.let {
                    Spacer(Modifier.height(12.dp))
                    Text(it, color = SpColors.red, style = MaterialTheme.typography.bodyMedium)
                }

                // The header appears when the user holds either permission, even if the status
                // then hides every button below it.
                if (canApproveReject || canMoveToShop) {
                    Spacer(Modifier.height(16.dp))
                    HorizontalDivider(color = SpColors.glassBorder)
                    Spacer(Modifier.height(16.dp))
                    SectionLabel("Actions")
                    Spacer(Modifier.height(8.dp))
                }

                // Once the status is APPROVED (in any letter case), this row disappears, so an
                // approved estimate cannot be rejected from this screen.
                if (canApproveReject && !estimate.status.equals("APPROVED", ignoreCase = true)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Button(
                            onClick = { runAction { Repository.setEstimateStatus(estimateId, "APPROVED") } },
                            enabled = !busy,
                            shape = pillShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = SpColors.green,
                                contentColor = Color.White,
                                disabledContainerColor = SpColors.glassFill,
                                disabledContentColor = SpColors.slateDim
                            ),
                            modifier = Modifier.weight(1f)
                        ) { Text("Approve Estimate") }
                        // Disabled while the estimate is already REJECTED. Approve stays enabled,
                        // so a rejected estimate can still be approved.
                        OutlinedButton(
                            onClick = { runAction { Repository.setEstimateStatus(estimateId, "REJECTED") } },
                            enabled = !busy && !estimate.status.equals("REJECTED", ignoreCase = true),
                            shape = pillShape,
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = SpColors.red,
                                disabledContentColor = SpColors.slateDim
                            ),
                            border = BorderStroke(1.dp, SpColors.red.copy(alpha = 0.4f)),
                            modifier = Modifier.weight(1f)
                        ) { Text("Reject") }
                    }
                    Spacer(Modifier.height(12.dp))
                }

                // Offered only for APPROVED estimates, compared without regard to letter case.
                if (canMoveToShop && estimate.status.equals("APPROVED", ignoreCase = true)) {
                    GradientButton(
                        text = "Move to Shop Floor",
                        onClick = {
                            busy = true
                            actionError = null
                            scope.launch {
                                // This does not use runAction, because success leaves the screen
                                // instead of reloading the estimate.
                                try {
                                    Repository.moveEstimateToShopFloor(estimateId)
                                    // Leaves the screen only after the move succeeds. On failure
                                    // the screen stays open and shows the error message, or the
                                    // fallback text when the message is null.
                                    navController.popBackStack()
                                } catch (e: Exception) {
                                    actionError = e.message ?: "Failed to move to shop floor"
                                } finally {
                                    busy = false
                                }
                            }
                        },
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}
