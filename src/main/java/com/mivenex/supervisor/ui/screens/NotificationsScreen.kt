/*
 * Loads the user's notifications through a ScreenState whose LaunchedEffect restarts whenever
 * refreshKey changes, then shows one of four views. Those views are a spinner on the first load,
 * an error with retry while nothing has loaded, an empty message, or the list. Tapping an unread
 * card marks it read on the server and, on success, reloads the whole list. Read cards ignore
 * taps.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mivenex.supervisor.data.AppNotification
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.formatTimestamp
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SpColors
import kotlinx.coroutines.launch

/** The user's notifications; tapping an unread one marks it read. */
@Composable
fun NotificationsScreen() {
    val scope = rememberCoroutineScope()
    val state = rememberScreenState<List<AppNotification>>()
    // Keyed on refreshKey, so state.refresh() from the retry button or after a successful mark
    // reruns this load and cancels any load still in flight.
    LaunchedEffect(state.refreshKey) { state.load { Repository.getNotifications() } }

    when {
        // Once data exists, later reloads and errors leave the list on screen instead of replacing
        // it.
        state.loading && state.data == null -> LoadingBox()
        // error is a delegated property and cannot be smart-cast; this branch already requires it
        // to be non-null, so the empty fallback is not used.
        state.error != null && state.data == null -> ErrorBox(state.error ?: "") { state.refresh() }
        // Null and empty data both end here, for example when a successful load returns no items.
        state.data.orEmpty().isEmpty() -> EmptyBox("No notifications.")
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A blank id falls back to the item's hashCode, so every LazyColumn key is non-empty.
            items(state.data.orEmpty(), key = { it.id.ifBlank { it.hashCode().toString() } }) { n ->
                GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        // A failed mark leaves the list as it was.
                        if (!n.isRead) scope.launch {
                            // The reload fetches the full list again instead of changing this card
                            // locally. The dot and the bold title go away only once the server's
                            // list shows the notification as read.
                            runCatching { Repository.markNotificationRead(n.id) }.onSuccess { state.refresh() }
                        }
                    }
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (!n.isRead) {
                            // The "Unread" description lets screen readers announce what sighted
                            // users see only as a coloured dot.
                            Box(Modifier.size(8.dp).clip(CircleShape).background(SpColors.blue).semantics { contentDescription = "Unread" })
                            Spacer(Modifier.width(8.dp))
                        }
                        Column(Modifier.weight(1f)) {
                            Text(
                                n.title,
                                color = Color.White,
                                fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall
                            )
                            // A blank message is skipped instead of leaving an empty line.
                            if (n.message.isNotBlank()) {
                                Text(n.message, color = SpColors.slate, style = MaterialTheme.typography.bodyMedium)
                            }
                            // A createdAt value that cannot be parsed is shown as stored.
                            Text(formatTimestamp(n.createdAt), color = SpColors.slateDim, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
