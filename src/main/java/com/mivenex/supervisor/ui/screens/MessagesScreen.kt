/*
 * Shows the list of customer conversations, a picker and a broadcast dialog for starting outbound
 * messages, and a chat view for one conversation with a send box. Each screen keeps its data in a
 * screen state from rememberScreenState and fills it through a Repository call inside a
 * LaunchedEffect keyed on that state's refreshKey. Content then branches on loading, error, empty
 * or data. Dialogs are driven by boolean flags and close themselves before their work runs in the
 * screen's coroutine scope. Outcomes come back through a shared status string, and the thread view
 * sends a message, then calls refresh and scrolls to the newest message.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.data.ChatMessage
import com.mivenex.supervisor.data.Conversation
import com.mivenex.supervisor.data.MessageableVehicle
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.ScreenState
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.formatTimestamp
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.glassFieldColors
import com.mivenex.supervisor.ui.theme.glassShape
import com.mivenex.supervisor.ui.theme.pillShape
import kotlinx.coroutines.launch

/**
 * Messages — read customer conversations and reply, or start a fresh conversation
 * by picking a vehicle whose owner has an activated customer app.
 */
@Composable
fun MessagesScreen(viewModel: AppViewModel, navController: NavHostController) {
    // Coroutines started here belong to this composition, so work launched from a dialog keeps
    // running after the dialog closes but is cancelled if the whole screen leaves composition.
    val scope = rememberCoroutineScope()
    val state = rememberScreenState<List<Conversation>>()
    // Read on every recomposition and used only to decide whether the broadcast icon appears.
    val canBroadcast = viewModel.canBroadcast
    // Falls back to an empty string when there is no session; this value is passed as the sender
    // name for broadcasts.
    val senderName = viewModel.session?.displayName.orEmpty()
    var showVehiclePicker by remember { mutableStateOf(false) }
    var showBroadcast by remember { mutableStateOf(false) }
    // Kept as a MutableState object rather than a delegated var so it can be handed to the
    // launched helpers, which write the outcome into it; statusMessage below is only a read view
    // of the same state.
    val statusState = remember { mutableStateOf<String?>(null) }
    val statusMessage by statusState

    // Runs on first composition and again whenever refreshKey changes; a change cancels a load
    // that is still running and starts a new one.
    LaunchedEffect(state.refreshKey) { state.load { Repository.getConversations() } }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight takes all spare width, which pushes the action icons to the right edge.
            Text("Messages", style = MaterialTheme.typography.titleLarge,
                 fontWeight = FontWeight.SemiBold, color = Color.White, modifier = Modifier.weight(1f))
            // Send a message to every customer with an activated app.
            if (canBroadcast) {
                IconButton(onClick = { showBroadcast = true }) {
                    Icon(Icons.Default.Campaign, "Broadcast to all customers", tint = SpColors.blue)
                }
            }
            IconButton(onClick = { showVehiclePicker = true }) {
                Icon(Icons.Default.Edit, "New message", tint = SpColors.blue)
            }
        }

        // This one line reports both the success and the failure of broadcasts and new
        // conversations, whichever happened last; only a broadcast's "Sent to …" is a success.
        statusMessage?.let {
            Text(it, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                 color = if (it.startsWith("Sent to ")) SpColors.green else SpColors.red,
                 style = MaterialTheme.typography.bodySmall)
        }

        // Takes whatever height remains after the header and status line, so the list scrolls
        // inside this area instead of pushing the header off screen.
        Box(Modifier.weight(1f)) {
            // Order matters: the spinner and the error box appear only while no data exists yet,
            // so a reload or failed refresh over an already loaded list keeps showing the old
            // rows. A null list with no error and no loading falls through to the empty message.
            when {
                state.loading && state.data == null -> LoadingBox()
                // The retry lambda passed to ErrorBox calls state.refresh(), which feeds back into
                // the LaunchedEffect keyed on refreshKey.
                state.error != null && state.data == null -> ErrorBox(state.error.orEmpty()) { state.refresh() }
                state.data.isNullOrEmpty() ->
                    EmptyBox("No conversations. Tap + to message a vehicle.")
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The list is captured once so the key lambda and the item lambda index the
                    // same snapshot.
                    val rows = state.data.orEmpty()
                    // The key keeps each row's item state attached to the same conversation across
                    // reloads; a blank id falls back to the conversation's hashCode as a string.
                    items(rows.size, key = { rows[it].id.ifBlank { rows[it].hashCode().toString() } }) { index ->
                        val convo = rows[index]
                        ConversationRow(convo, openThreadAction(convo, navController))
                    }
                }
            }
        }
    }

    // The flag is cleared before the work is launched, so the dialog closes at once rather than
    // staying open during the request.
    if (showVehiclePicker) {
        VehiclePickerDialog(
            onDismiss = { showVehiclePicker = false },
            onPick = { vehicle ->
                showVehiclePicker = false
                scope.launch { startVehicleMessageThread(vehicle, navController, statusState) }
            },
        )
    }

    if (showBroadcast) {
        BroadcastDialog(
            onDismiss = { showBroadcast = false },
            onSend = { text ->
                showBroadcast = false
                // Reports how many it reached; the list reloads only after a successful broadcast.
                scope.launch { broadcastMessage(text, senderName, state, statusState) }
            },
        )
    }
}

@Composable
private fun ConversationRow(convo: Conversation, onClick: () -> Unit) {
    // This single flag drives the blue dot, the bold name and the count badge together.
    val unread = convo.unreadCount > 0
    GlassCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The dot and its spacer exist only for unread rows, so read rows start their text at
            // the card's edge.
            if (unread) {
                Box(
                    Modifier.size(8.dp).clip(CircleShape).background(SpColors.blue),
                )
                Spacer(Modifier.width(8.dp))
            }
            Column(Modifier.weight(1f)) {
                // A blank customer name is shown as "Customer".
                Text(convo.customerName.ifBlank { "Customer" }, style = MaterialTheme.typography.titleMedium,
                     fontWeight = if (unread) FontWeight.Bold else FontWeight.SemiBold, color = Color.White)
                // The vehicle line and its stage chip appear only when vehicleInfo is non-blank,
                // so a stage with no vehicle text is not shown at all.
                if (convo.vehicleInfo.isNotBlank()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(convo.vehicleInfo, style = MaterialTheme.typography.bodySmall,
                             color = SpColors.slate, maxLines = 1)
                        if (convo.currentStage.isNotBlank()) {
                            Spacer(Modifier.width(6.dp))
                            PhaseChip(convo.currentStage) // where this vehicle sits now
                        }
                    }
                }
                Text(convo.lastMessage.ifBlank { "No messages yet" }, style = MaterialTheme.typography.bodySmall,
                     color = SpColors.slate, maxLines = 1)
                Text(formatTimestamp(convo.updatedAt), style = MaterialTheme.typography.bodySmall,
                     color = SpColors.slateDim)
            }
            // The count is capped for display: 99 shows "99", while 100 or more shows "99+".
            if (unread) Badge(containerColor = SpColors.red, contentColor = Color.White) {
                Text(if (convo.unreadCount > 99) "99+" else "${convo.unreadCount}")
            }
        }
    }
}

/** Small chip showing a vehicle's current stage. */
@Composable
private fun PhaseChip(stage: String) {
    // The chip fill is the same blue at 18% alpha, with the label in full blue on top.
    Surface(shape = pillShape, color = SpColors.blue.copy(alpha = 0.18f),
            contentColor = SpColors.blue) {
        Text(stage, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
             style = MaterialTheme.typography.labelSmall, color = SpColors.blue)
    }
}

@Composable
private fun VehiclePickerDialog(
    onDismiss: () -> Unit,
    onPick: (MessageableVehicle) -> Unit,
) {
    // The picker has its own screen state. Its LaunchedEffect starts when the dialog enters
    // composition, so each opening of the dialog triggers a fresh load of vehicles.
    val state = rememberScreenState<List<MessageableVehicle>>()
    LaunchedEffect(state.refreshKey) { state.load { Repository.getMessageableVehicles() } }
    // The confirm slot is left empty because tapping a vehicle row is itself the confirm action;
    // only Cancel appears as a button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Message a vehicle") },
        text = {
            Box(Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                when {
                    state.loading && state.data == null -> Text("Loading…", color = SpColors.slate)
                    // Unlike the main list, this error text offers no retry, and the user has to
                    // close and reopen the dialog to load again.
                    state.error != null && state.data == null -> Text(state.error ?: "Failed to load vehicles", color = SpColors.red)
                    state.data.isNullOrEmpty() ->
                        Text("No vehicles with an activated customer app.", color = SpColors.slate)
                    else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        val vehicles = state.data.orEmpty()
                        items(vehicles.size,
                              key = { vehicles[it].vehicleId.ifBlank { vehicles[it].hashCode().toString() } }) { i ->
                            val v = vehicles[i]
                            // clickable comes before padding, so the tap target includes the 4dp
                            // padding around the row.
                            Row(
                                Modifier.fillMaxWidth().clickable { onPick(v) }.padding(4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(Icons.Default.DirectionsCar, null, tint = SpColors.blue, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(8.dp))
                                Column(Modifier.weight(1f)) {
                                    // Name and vehicle are joined with an em dash. Unlike
                                    // ConversationRow, blank values have no fallback text here.
                                    Text("${v.customerName} — ${v.vehicleInfo}",
                                         color = Color.White, style = MaterialTheme.typography.bodyMedium,
                                         fontWeight = FontWeight.SemiBold)
                                    Text(v.currentStage, color = SpColors.slate, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }
            }
        },
        containerColor = SpColors.raised,
        titleContentColor = Color.White,
        textContentColor = SpColors.slate,
    )
}

/** Compose dialog for a one-message broadcast to all activated customers. */
@Composable
private fun BroadcastDialog(onDismiss: () -> Unit, onSend: (String) -> Unit) {
    // The draft lives only while the dialog is in composition; since the dialog is removed when
    // its flag is cleared, each reopening starts empty.
    var text by remember { mutableStateOf("") }
    // Send stays disabled while the text is blank or whitespace, and the callback receives the
    // trimmed text, so "  hi " is sent as "hi".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSend(text.trim()) }, enabled = text.isNotBlank()) {
                Text("Send to all")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Broadcast to all customers") },
        text = {
            Column {
                Text(
                    "This message is sent to every vehicle owner with an activated customer app. " +
                    "Use for emergencies only.",
                    color = SpColors.slate, style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
                // minLines of 3 gives room for a multi-line announcement before the field starts
                // to grow.
                OutlinedTextField(value = text, onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Message") },
                    minLines = 3,
                    shape = glassShape, colors = glassFieldColors())
            }
        },
        containerColor = SpColors.raised,
        titleContentColor = Color.White,
        textContentColor = SpColors.slate,
    )
}

@Composable
fun MessageThreadScreen(conversationId: String, viewModel: AppViewModel) {
    val scope = rememberCoroutineScope()
    val state = rememberScreenState<List<ChatMessage>>()
    val listState = rememberLazyListState()
    var draft by remember { mutableStateOf("") }
    // Guards against double submission and disables both the field and the button while a send is
    // in flight.
    var sending by remember { mutableStateOf(false) }
    var sendError by remember { mutableStateOf<String?>(null) }
    // Stamped onto outgoing employee messages so the customer sees a name.
    val employeeName = viewModel.session?.displayName.orEmpty()

    // Keyed on the conversation id as well as refreshKey, so if this composable is reused for a
    // different conversation, that conversation's messages load instead of the stale ones.
    LaunchedEffect(state.refreshKey, conversationId) {
        state.load { Repository.getConversationMessages(conversationId) }
    }
    // Keyed on the message count, so it scrolls after the first load and whenever a refresh
    // changes the count. For example, going from 5 to 6 messages scrolls to index 5; a refresh
    // that returns the same count does not scroll.
    LaunchedEffect(state.data?.size) {
        val count = state.data?.size ?: 0
        if (count > 0) listState.animateScrollToItem(count - 1)
    }

    // imePadding lifts the whole column above the on-screen keyboard, so the input row stays
    // visible while typing.
    Column(Modifier.fillMaxSize().imePadding()) {
        // Messages — chat ordering: customer left, employee right.
        Box(Modifier.weight(1f)) {
            when {
                state.loading && state.data == null -> LoadingBox()
                state.error != null && state.data == null -> ErrorBox(state.error.orEmpty()) { state.refresh() }
                state.data.isNullOrEmpty() ->
                    EmptyBox("No messages in this conversation yet.")
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    val messages = state.data.orEmpty()
                    items(messages.size, key = { messages[it].id.ifBlank { messages[it].hashCode().toString() } }) { index ->
                        MessageBubble(messages[index])
                    }
                }
            }
        }

        sendError?.let {
            Text(it, modifier = Modifier.padding(horizontal = 16.dp),
                 color = SpColors.red, style = MaterialTheme.typography.bodySmall)
        }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier.weight(1f),
                enabled = !sending,
                placeholder = { Text("Message…") },
                shape = glassShape, colors = glassFieldColors(),
            )
            // The click handler trims the draft and checks sending again, so a second tap before
            // recomposition cannot start a duplicate send.
            IconButton(
                onClick = {
                    val text = draft.trim()
                    if (text.isNotEmpty() && !sending) {
                        sending = true
                        // Any earlier error is cleared when a new attempt starts, so the red line
                        // reflects only the latest try.
                        sendError = null
                        scope.launch {
                            try {
                                Repository.sendMessage(conversationId, text, employeeName)
                                // The draft is cleared only after sendMessage returns without
                                // throwing, so a failed message stays in the box for another
                                // attempt.
                                draft = ""
                                // The reload runs through the refreshKey effect, and the
                                // count-keyed effect then scrolls to the new last message.
                                state.refresh()
                            } catch (e: Exception) {
                                // Errors without a message show the generic text instead.
                                sendError = e.message ?: "Failed to send"
                            } finally {
                                // Runs on success and failure alike, so the input is always
                                // re-enabled.
                                sending = false
                            }
                        }
                    }
                },
                enabled = !sending && draft.isNotBlank(),
            ) {
                // The tint uses the same condition as the button's enabled flag, so the icon looks
                // dimmed exactly when tapping does nothing.
                Icon(Icons.AutoMirrored.Filled.Send, "Send",
                     tint = if (!sending && draft.isNotBlank()) SpColors.blue else SpColors.slateDim)
            }
        }
    }
}

@Composable
internal fun MessageBubble(message: ChatMessage) {
    // This flag decides both the bubble's side (customer at the start, employee at the end) and
    // its fill colour.
    val fromCustomer = message.fromCustomer
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (fromCustomer) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // The bubble's width is capped at 300dp, so long messages wrap instead of spanning the
        // full row.
        Surface(
            shape = MaterialTheme.shapes.medium,
            // Customer bubble: bright glass. Employee bubble: translucent blue.
            color = if (fromCustomer) SpColors.glassBright else SpColors.blue.copy(alpha = 0.22f),
            contentColor = Color.White,
            modifier = Modifier.widthIn(max = 300.dp),
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(message.body, style = MaterialTheme.typography.bodyMedium, color = Color.White)
                // Padding on an empty Spacer works as a 2dp vertical gap between the body and the
                // timestamp.
                Spacer(Modifier.padding(top = 2.dp))
                Text(
                    formatTimestamp(message.createdAt),
                    style = MaterialTheme.typography.labelSmall,
                    color = SpColors.slate,
                )
            }
        }
    }
}
