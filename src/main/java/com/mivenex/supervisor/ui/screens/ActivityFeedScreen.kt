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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.data.ActivityItem
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.StatusChip
import com.mivenex.supervisor.ui.formatTimestamp
import com.mivenex.supervisor.ui.theme.glassShape
import com.mivenex.supervisor.ui.theme.SpColors

@Composable
fun ActivityFeedScreen(viewModel: AppViewModel, navController: NavHostController) {
    LaunchedEffect(Unit) { viewModel.refreshActivityFeed() }
    val feed = viewModel.activityFeed
    Column(
        modifier              = Modifier.fillMaxSize(),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start,
    ) {
        Row(
            modifier              = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            Text(
                text       = if (feed.unreadCount > 0) "${feed.unreadCount} unread" else "All caught up",
                color      = Color.White,
                fontWeight = FontWeight.SemiBold,
                style      = MaterialTheme.typography.titleMedium,
            )
            TextButton(
                onClick  = { viewModel.markAllActivityRead() },
                enabled  = feed.unreadCount > 0,
            ) {
                Text("Mark all read", color = if (feed.unreadCount > 0) SpColors.blue else SpColors.slateDim)
            }
        }

        if (feed.items.isEmpty()) {
            EmptyBox("No shop floor activity yet.")
        } else {
            LazyColumn(
                modifier        = Modifier.fillMaxSize(),
                contentPadding  = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(feed.items, key = { it.id.ifBlank { it.hashCode().toString() } }) { item ->
                    ActivityCard(item = item, onClick = {
                        if (item.phaseId.isNotBlank()) navController.navigate("approval_detail/${item.phaseId}")
                    })
                }
            }
        }
    }
}

@Composable
private fun ActivityCard(item: ActivityItem, onClick: () -> Unit) {
    Card(
        onClick  = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape  = glassShape,
        colors = if (!item.isRead)
            CardDefaults.cardColors(
                containerColor = SpColors.blue.copy(alpha = 0.12f),
                contentColor   = Color.White,
            )
        else
            CardDefaults.cardColors(containerColor = SpColors.glassFill, contentColor = Color.White),
        elevation = CardDefaults.cardElevation(0.dp),
        border    = if (!item.isRead) BorderStroke(1.dp, SpColors.blue.copy(alpha = 0.3f)) else BorderStroke(1.dp, SpColors.glassBorder),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.CenterVertically,
            ) {
                Text(
                    item.vehicleLabel.ifBlank { "Vehicle" },
                    modifier   = Modifier.weight(1f),
                    color      = Color.White,
                    fontWeight = if (!item.isRead) FontWeight.Bold else FontWeight.Normal,
                    style      = MaterialTheme.typography.titleSmall,
                )
                StatusChip(item.activityType.ifBlank { "ACTIVITY" })
            }
            Spacer(Modifier.height(4.dp))
            val msg = buildString {
                if (item.stageName.isNotBlank()) append(item.stageName)
                if (item.technicianName.isNotBlank()) {
                    if (isNotEmpty()) append(" — ")
                    append(item.technicianName)
                }
            }.ifBlank { "Shop floor update" }
            Text(msg, color = Color.White, style = MaterialTheme.typography.bodyMedium)
            Text(formatTimestamp(item.createdAt), color = SpColors.slate, style = MaterialTheme.typography.bodySmall)
        }
    }
}
