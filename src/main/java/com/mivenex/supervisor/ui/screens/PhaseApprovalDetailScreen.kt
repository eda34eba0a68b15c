/*
 * Shows one phase for review: its details, the vehicle's parts, and before and after photos, with
 * Approve and Return actions. The phase and its parts load in two separate effects into two screen
 * states, and only the phase state decides between loading, error and content. Approve and Return
 * open dialogs, and their confirm buttons launch a repository call on the composition's coroutine
 * scope; success pops the back stack, and failure shows the message above the buttons. Tapping a
 * thumbnail in PhotoStrip stores its URI, which opens ZoomablePhotoDialog until it is dismissed.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.mivenex.supervisor.api.SupervisorApi
import com.mivenex.supervisor.data.PhaseDetail
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.data.VehiclePart
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LabeledValue
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.ScreenState
import com.mivenex.supervisor.ui.StatusChip
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SectionLabel
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.glassFieldColors
import com.mivenex.supervisor.ui.theme.glassShape
import com.mivenex.supervisor.ui.theme.pillShape
import kotlinx.coroutines.launch

/**
 * Approval review for one phase: its detail, photos, and the vehicle's parts, with Approve
 * (optional notes) and Return (reason required) actions. Approve and Return are only offered
 * while the phase is AWAITING_APPROVAL.
 */
@Composable
fun PhaseApprovalDetailScreen(phaseId: String, navController: NavHostController) {
    // This scope belongs to the composition, so an approve or return request launched from a
    // dialog is cancelled if the screen leaves composition before it finishes.
    val scope = rememberCoroutineScope()

    // Phase and parts are kept in separate states, so a missing or failed parts load never blocks
    // the screen; it only leaves the parts card out.
    val phaseState = rememberScreenState<PhaseDetail>()
    val partsState = rememberScreenState<List<VehiclePart>>()

    // Each dialog flag is true while its dialog is shown; the buttons set it, and dismiss, cancel
    // or confirm clear it.
    val showApproveDialog = remember { mutableStateOf(false) }
    val showReturnDialog = remember { mutableStateOf(false) }
    // Holds the message of the last failed approve or return. It stays visible until the next
    // confirm clears it.
    val actionError = remember { mutableStateOf<String?>(null) }
    // True from confirm until the repository call finishes either way. While it is true, both
    // action buttons are disabled, so a second request cannot be started from them.
    val actionBusy = remember { mutableStateOf(false) }
    // Photo URI currently shown full-screen (null = none).
    val fullPhotoUri = remember { mutableStateOf<String?>(null) }

    // Restarts whenever refreshKey or phaseId changes; the retry button reaches this effect only
    // through phaseState.refresh().
    LaunchedEffect(phaseState.refreshKey, phaseId) {
        phaseState.load { loadPhaseDetail(phaseId) }
    }
    // Keyed on phaseId alone, so retrying the phase load does not reload the parts.
    LaunchedEffect(phaseId) {
        partsState.load { loadVehicleParts(phaseId) }
    }

    when {
        // The spinner and error box only replace the screen while there is no data yet. A failed
        // reload after a success falls through to the third branch and keeps the old content
        // visible, so the order of these branches matters.
        phaseState.loading && phaseState.data == null -> LoadingBox()
        phaseState.error != null && phaseState.data == null -> {
            ErrorBox(message = phaseState.error ?: "", onRetry = { phaseState.refresh() })
        }
        phaseState.data != null -> {
            // The data is read again to get a non-null value; if it were null, the composable
            // returns without drawing anything.
            val phase = phaseState.data ?: return
            // The match ignores case, so "awaiting_approval" also counts; any other status hides
            // the action buttons.
            val awaiting = phase.status.equals("AWAITING_APPROVAL", ignoreCase = true)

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
                    // Blank names fall back to "Phase". The weight lets the title take the
                    // leftover width, so the status chip keeps its own size.
                    Text(
                        text = phase.name.ifBlank { "Phase" },
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = Color.White,
                        modifier = Modifier.weight(1f)
                    )
                    StatusChip(status = phase.status)
                }
                Spacer(Modifier.height(8.dp))
                LabeledValue("Vehicle", phase.vehicleLabel)
                LabeledValue("Technician", phase.technicianName)

                if (phase.instructions.isNotBlank()) {
                    Spacer(Modifier.height(16.dp))
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        SectionLabel("Instructions", color = SpColors.blue)
                        Spacer(Modifier.height(8.dp))
                        Text(phase.instructions, style = MaterialTheme.typography.bodyMedium, color = Color.White)
                    }
                }
                // Notes are shown only if they have non-blank text.
                if (phase.notes.isNotBlank()) {
                    LabeledValue("Technician notes", phase.notes)
                }

                // Parts.
                val parts = partsState.data.orEmpty()
                // While parts are loading, or if their load failed, data is null, orEmpty turns it
                // into an empty list, and the whole card is skipped without any message.
                if (parts.isNotEmpty()) {
                    Spacer(Modifier.height(16.dp))
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        SectionLabel("Parts (${parts.size})", color = SpColors.blue)
                        Spacer(Modifier.height(8.dp))
                        parts.forEach { part ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    // For example, name "Filter", number "F-12" and quantity 3
                                    // give "Filter · F-12 ×3". A blank number drops the middle
                                    // part, and a quantity of 1 or less drops the multiplier.
                                    val main = buildString {
                                        append(part.name)
                                        if (part.number.isNotBlank()) append(" · ${part.number}")
                                        if (part.quantity > 1) append(" ×${part.quantity}")
                                    }
                                    Text(main, style = MaterialTheme.typography.bodyMedium, color = Color.White)
                                    if (part.notes.isNotBlank()) {
                                        Text(
                                            part.notes,
                                            style = MaterialTheme.typography.labelSmall,
                                            color = SpColors.slate
                                        )
                                    }
                                }
                                // Green is used only for an exact, case-sensitive "RECEIVED";
                                // every other status is drawn in slate.
                                Text(
                                    text = part.status,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = if (part.status == "RECEIVED") SpColors.green else SpColors.slate
                                )
                            }
                            Spacer(Modifier.height(6.dp))
                        }
                    }
                }

                // Before/after photos. Tap to open full screen.
                PhotoStrip(title = "Before photos", uris = phase.beforePhotoUris) { fullPhotoUri.value = it }
                PhotoStrip(title = "After photos", uris = phase.afterPhotoUris) { fullPhotoUri.value = it }

                // The dialog is composed only while a URI is set; dismissing it sets the URI back
                // to null. The stored URI is passed through SupervisorApi.absoluteUrl, just as the
                // thumbnails are.
                fullPhotoUri.value?.let { uri ->
                    ZoomablePhotoDialog(
                        model = SupervisorApi.absoluteUrl(uri),
                        onDismiss = { fullPhotoUri.value = null }
                    )
                }

                // Shown between the photos and the buttons.
                actionError.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = SpColors.red, style = MaterialTheme.typography.bodyMedium)
                }

                if (awaiting) {
                    Spacer(Modifier.height(24.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both buttons only open a dialog; the request itself is sent from the
                        // dialog's confirm button.
                        Button(
                            onClick = { showApproveDialog.value = true },
                            modifier = Modifier.weight(1f),
                            enabled = !actionBusy.value,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = SpColors.green,
                                contentColor = Color.White,
                                disabledContainerColor = SpColors.glassFill,
                                disabledContentColor = SpColors.slateDim
                            ),
                            shape = pillShape
                        ) { Text("Approve") }
                        OutlinedButton(
                            onClick = { showReturnDialog.value = true },
                            modifier = Modifier.weight(1f),
                            enabled = !actionBusy.value,
                            border = BorderStroke(1.dp, SpColors.red.copy(alpha = 0.4f)),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = SpColors.red,
                                disabledContentColor = SpColors.slateDim
                            ),
                            shape = pillShape
                        ) { Text("Return") }
                    }
                }
            }

            // Approve dialog with optional notes.
            if (showApproveDialog.value) {
                // This state is remembered inside the if, so it leaves composition with the dialog
                // and the notes start empty each time the dialog opens.
                val approvalNotes = remember { mutableStateOf("") }
                AlertDialog(
                    onDismissRequest = { showApproveDialog.value = false },
                    title = { Text("Approve phase") },
                    text = {
                        Column {
                            Text("Approve \"${phase.name}\"?", color = Color.White)
                            Spacer(Modifier.height(12.dp))
                            OutlinedTextField(
                                value = approvalNotes.value,
                                onValueChange = { approvalNotes.value = it },
                                label = { Text("Approval notes (optional)") },
                                modifier = Modifier.fillMaxWidth(),
                                shape = glassShape,
                                colors = glassFieldColors()
                            )
                        }
                    },
                    confirmButton = {
                        TextButton(onClick = {
                            showApproveDialog.value = false
                            actionBusy.value = true
                            actionError.value = null
                            scope.launch {
                                // The call's result becomes either a pop back to the approvals
                                // list or an error message. A failure with no message shows the
                                // fallback text. The notes are sent as typed, including empty.
                                runCatching { Repository.approvePhase(phaseId, approvalNotes.value) }.fold(
                                    onSuccess = {
                                        // Back to the approvals list.
                                        navController.popBackStack()
                                    },
                                    onFailure = { actionError.value = it.message ?: "Approval failed." }
                                )
                                // Runs after either outcome, so after a failure the buttons are
                                // enabled again for a retry.
                                actionBusy.value = false
                            }
                        }) { Text("Approve") }
                    },
                    dismissButton = { TextButton(onClick = { showApproveDialog.value = false }) { Text("Cancel") } },
                    containerColor = SpColors.raised,
                    titleContentColor = Color.White,
                    textContentColor = SpColors.slate
                )
            }

            // Return dialog; a reason is required.
            if (showReturnDialog.value) {
                // As with the approval notes, the reason resets to empty each time the dialog
                // opens.
                val reason = remember { mutableStateOf("") }
                AlertDialog(
                    onDismissRequest = { showReturnDialog.value = false },
                    title = { Text("Return to technician") },
                    text = {
                        Column {
                            // Confirm below is enabled only when the reason is not blank; text
                            // made only of spaces counts as blank and also puts the field in its
                            // error state. A non-blank reason is sent untrimmed.
                            Text("A reason is required to return this phase.", color = Color.White)
                            Spacer(Modifier.height(12.dp))
                            OutlinedTextField(
                                value = reason.value,
                                onValueChange = { reason.value = it },
                                label = { Text("Reason (required)") },
                                modifier = Modifier.fillMaxWidth(),
                                isError = reason.value.isBlank(),
                                shape = glassShape,
                                colors = glassFieldColors()
                            )
                        }
                    },
                    confirmButton = {
                        TextButton(
                            enabled = reason.value.isNotBlank(),
                            onClick = {
                                showReturnDialog.value = false
                                actionBusy.value = true
                                actionError.value = null
                                scope.launch {
                                    // Same flow as approval: success pops the back stack, and
                                    // failure shows the message or a fallback.
                                    runCatching { Repository.returnPhase(phaseId, reason.value) }.fold(
                                        onSuccess = { navController.popBackStack() },
                                        onFailure = { actionError.value = it.message ?: "Return failed." }
                                    )
                                    // Re-enables the action buttons once the request has finished,
                                    // whatever the outcome.
                                    actionBusy.value = false
                                }
                            }
                        ) {
                            // The label colour follows the enabled rule above: red when a reason
                            // is present, dim otherwise.
                            Text(
                                "Return",
                                color = if (reason.value.isNotBlank()) SpColors.red else SpColors.slateDim
                            )
                        }
                    },
                    dismissButton = { TextButton(onClick = { showReturnDialog.value = false }) { Text("Cancel") } },
                    containerColor = SpColors.raised,
                    titleContentColor = Color.White,
                    textContentColor = SpColors.slate
                )
            }
        }
    }
}

/**
 * Draws a section heading, then either "No photos" or a horizontally scrolling row of 120dp-high
 * cropped thumbnails. Each thumbnail loads the absolute URL, but the click hands back the raw URI,
 * so the caller must resolve it again. Every image uses the title as its content description.
 */
@Composable
fun PhotoStrip(title: String, uris: List<String>, onPhotoClick: (String) -> Unit) {
    Spacer(Modifier.height(16.dp))
    SectionLabel(title)
    Spacer(Modifier.height(8.dp))
    if (uris.isEmpty()) {
        Text("No photos", style = MaterialTheme.typography.bodySmall, color = SpColors.slateDim)
    } else {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(uris) { uri ->
                AsyncImage(
                    model = SupervisorApi.absoluteUrl(uri),
                    contentDescription = title,
                    modifier = Modifier
                        .height(120.dp)
                        .clip(glassShape)
                        .clickable { onPhotoClick(uri) },
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

/**
 * Full-screen photo viewer with pinch-to-zoom and pan.
 */
@Composable
private fun ZoomablePhotoDialog(model: String, onDismiss: () -> Unit) {
    // Turning off the platform default width lets the dialog content fill the whole screen instead
    // of a narrow centred window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Scale and offset live inside the dialog content, so each time the viewer opens it starts
        // at 1× with no offset.
        var scale by remember { mutableStateOf(1f) }
        var offset by remember { mutableStateOf(Offset.Zero) }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.97f))
                .pointerInput(Unit) {
                    // Each gesture multiplies the scale by the zoom factor and clamps it to 1–5;
                    // for example, scale 4 pinched by 1.5 gives 6, which is clamped to 5. At
                    // exactly 1× the offset is reset so the image recentres; when zoomed in, each
                    // pan delta is added to the offset. With the Unit key, the detector is not
                    // restarted, but it still sees the current values because they are state.
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale = (scale * zoom).coerceIn(1f, 5f)
                        offset = if (scale == 1f) Offset.Zero else offset + pan
                    }
                }
        ) {
            // graphicsLayer scales around the layer's centre by default, then shifts by the pan
            // offset. The image is fitted to the screen first, so 1× shows the whole photo.
            AsyncImage(
                model = model,
                contentDescription = "Full-size photo",
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(
                        scaleX = scale,
                        scaleY = scale,
                        translationX = offset.x,
                        translationY = offset.y
                    ),
                contentScale = ContentScale.Fit
            )
            // Placed after the image in the Box, so it is drawn above the image and stays visible
            // when zoomed in.
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
            }
        }
    }
}
