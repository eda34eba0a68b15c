/*
 * Collects damage photos from the camera or the gallery, plus optional notes, and sends them to
 * Repository.aiGenerateEstimate as a draft-estimate request. All state lives in remembered Compose
 * state: the two activity launchers append to photoUris, thumbnails can remove entries, and submit
 * reads the list inside a coroutine. The busy flag locks every input while a request runs. Once a
 * request succeeds, the form is replaced by a confirmation and a button that pops back to the
 * previous screen.
 */
package com.mivenex.supervisor.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.theme.GradientButton
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.glassFieldColors
import com.mivenex.supervisor.ui.theme.glassShape
import com.mivenex.supervisor.ui.theme.pillShape
import com.mivenex.supervisor.util.ImageUtils
import kotlinx.coroutines.launch

@Composable
fun AiEstimateScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // A snapshot state list, so each add from a launcher or removal from a thumbnail recomposes
    // the thumbnail row and the photo count on the generate button.
    val photoUris = remember { mutableStateListOf<Uri>() }
    // TakePicture reports only a Boolean, so the URI handed to the camera is kept here between
    // launch and result so the callback knows which file was written.
    var pendingCameraUri by remember { mutableStateOf<Uri?>(null) }
    var notes by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var success by remember { mutableStateOf(false) }

    // Camera capture
    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { saved ->
        val uri = pendingCameraUri
        // Only a capture reported as saved is kept, so a cancelled camera leaves the list
        // unchanged.
        if (saved && uri != null) photoUris.add(uri)
        // Cleared in both outcomes so a later result cannot reuse a stale URI.
        pendingCameraUri = null
    }

    // Gallery multi-pick
    val pickPhotosLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 6)
    ) { uris -> photoUris.addAll(uris) }

    // Builds a temp file, wraps it in a content URI and starts the camera; any failure in these
    // steps ends up as the on-screen error instead of a crash.
    fun launchCamera() {
        try {
            val file = ImageUtils.createTempImageFile(context)
            // FileProvider throws if this authority is not configured for the file's location, and
            // that exception is caught below.
            val uri = FileProvider.getUriForFile(
                context,
                "com.mivenex.supervisor.provider",
                file
            )
            // Set before launching because the result callback reads it to decide what to add.
            pendingCameraUri = uri
            takePictureLauncher.launch(uri)
        } catch (e: Exception) {
            error = "Could not open camera: ${e.message}"
        }
    }

    fun submit() {
        // Guards against an empty list and a second tap while a request is running; the button's
        // enabled state uses the same two conditions.
        if (photoUris.isEmpty() || busy) return
        busy = true
        // Clears any message from the previous attempt, so only the latest failure is shown.
        error = null
        scope.launch {
            try {
                // Photos that cannot be converted are dropped rather than failing the request; for
                // example, 3 photos with one unreadable sends 2 data URIs.
                val dataUris = photoUris.mapNotNull { uri -> ImageUtils.uriToDataUri(context, uri) }
                // Only when every photo fails does the request stop, with this message shown as
                // the error.
                if (dataUris.isEmpty()) throw Exception("Could not process the selected photos")
                // Blank or whitespace-only notes are sent as null rather than as an empty string.
                Repository.aiGenerateEstimate(dataUris, notes.ifBlank { null })
                success = true
            } catch (e: Exception) {
                // Exceptions without a message still produce visible text.
                error = e.message ?: "AI generation failed"
            } finally {
                // Runs on both success and failure so the inputs unlock again; after success the
                // form is no longer shown anyway.
                busy = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "AI Estimate Draft",
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            text = "Add damage photos and let AI draft an estimate.",
            color = SpColors.slate,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(16.dp))

        // On success the whole form is skipped, so photos and notes stay in memory but are not
        // shown again on this screen.
        if (success) {
            Text(
                text = "AI draft created. It will appear in the estimates list.",
                color = SpColors.green,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(Modifier.height(16.dp))
            GradientButton(
                text = "Back to estimates",
                onClick = { navController.popBackStack() },
                modifier = Modifier.fillMaxWidth()
            )
            // Ends the Column's content early so nothing below is composed in the success state.
            return@Column
        }

        // Photo source buttons
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(
                onClick = { launchCamera() },
                enabled = !busy,
                modifier = Modifier.weight(1f),
                shape = pillShape,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White,
                    disabledContentColor = SpColors.slateDim
                ),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f))
            ) { Text("Camera") }
            OutlinedButton(
                onClick = {
                    pickPhotosLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
                enabled = !busy,
                modifier = Modifier.weight(1f),
                shape = pillShape,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White,
                    disabledContentColor = SpColors.slateDim
                ),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f))
            ) { Text("Gallery") }
        }

        // This gap sits under the source buttons whether or not any thumbnails follow.
        Spacer(Modifier.height(16.dp))

        // The thumbnail row and its trailing spacer only exist once at least one photo is
        // selected.
        if (photoUris.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Thumbnails follow the list order, so the description reads Photo 1, Photo 2 and
                // so on in the order the photos were added.
                itemsIndexed(photoUris) { idx, uri ->
                    Box(contentAlignment = Alignment.TopStart) {
                        AsyncImage(
                            model = uri,
                            contentDescription = "Photo ${idx + 1}",
                            modifier = Modifier
                                .size(120.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop
                        )
                        FilledIconButton(
                            onClick = { photoUris.removeAt(idx) },
                            enabled = !busy,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(28.dp),
                            colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = SpColors.red,
                                contentColor = Color.White
                            )
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Close,
                                contentDescription = "Remove",
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }

        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            enabled = !busy,
            label = { Text("Notes (optional)") },
            modifier = Modifier.fillMaxWidth(),
            shape = glassShape,
            colors = glassFieldColors()
        )

        // Errors from both the camera and the submit paths appear here, under the notes field.
        error?.let {
            Spacer(Modifier.height(12.dp))
            Text(text = it, color = SpColors.red, style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(24.dp))

        // The label shows a singular or plural count; for example, 1 photo gives "Generate AI
        // Draft (1 photo)" and 3 gives "(3 photos)".
        val buttonText = when {
            busy -> "Generating…"
            else -> "Generate AI Draft (${photoUris.size} photo${if (photoUris.size == 1) "" else "s"})"
        }
        // Disabled with no photos or while busy, matching the early return in submit, and the
        // loading flag follows busy.
        GradientButton(
            text = buttonText,
            onClick = { submit() },
            enabled = !busy && photoUris.isNotEmpty(),
            loading = busy,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
