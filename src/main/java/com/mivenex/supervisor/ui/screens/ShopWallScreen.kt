/*
 * Shows the shop's vehicle folders as a two-column grid filtered by scope, and a detail screen
 * that lists one vehicle's documents, photos and estimates. Each screen keeps its own state
 * holder, and a LaunchedEffect calls state.load whenever its keys change. Tapping a folder
 * navigates to the detail route with the vehicle id. On the detail screen, two nullable state
 * fields drive the dialogs: a photo's url opens ImageViewer, and a document id opens
 * DocImageViewer, which fetches a data URI from Repository. Thumbnails and both viewers share
 * decodeDataUri, which returns null for anything it cannot turn into a bitmap.
 */
package com.mivenex.supervisor.ui.screens

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavHostController
import com.mivenex.supervisor.data.FolderDoc
import com.mivenex.supervisor.data.FolderEstimate
import com.mivenex.supervisor.data.FolderPhoto
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.data.ShopWallFolder
import com.mivenex.supervisor.data.VehicleFolder
import com.mivenex.supervisor.ui.EmptyBox
import com.mivenex.supervisor.ui.ErrorBox
import com.mivenex.supervisor.ui.LabeledValue
import com.mivenex.supervisor.ui.LoadingBox
import com.mivenex.supervisor.ui.formatTimestamp
import com.mivenex.supervisor.ui.rememberScreenState
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SpColors

/**
 * Shop Wall — one folder per vehicle, in two scopes: vehicles on the floor
 * and released records. Tapping a folder opens its contents.
 */
@Composable
fun ShopWallScreen(navController: NavHostController) {
    // "active" = on the floor; "records" = released
    var filter by remember { mutableStateOf("active") }
    // The branches below read data, loading and error from this holder, and the error screen's
    // retry calls refresh.
    val state = rememberScreenState<List<ShopWallFolder>>()

    // A change to either key cancels the running load coroutine and launches a new one, so
    // switching the scope chip fetches that scope's folders.
    LaunchedEffect(filter, state.refreshKey) {
        state.load { loadShopWallFolders(filter) }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ScopeChip("On the floor", filter == "active") { filter = "active" }
            ScopeChip("Records (released)", filter == "records") { filter = "records" }
        }

        when {
            // The loading and error screens replace the grid only while data is null; once data is
            // held, the else branch renders it.
            state.loading && state.data == null -> LoadingBox()
            // This branch has already checked that error is non-null, so the empty-string fallback
            // only satisfies the type.
            state.error != null && state.data == null ->
                ErrorBox(state.error ?: "") { state.refresh() }
            else -> {
                // Null data with no loading and no error also lands here, as an empty list, and
                // shows the empty message for the current scope.
                val folders = state.data ?: emptyList()
                if (folders.isEmpty()) {
                    EmptyBox(
                        if (filter == "records") "No released vehicles yet."
                        else "No vehicles on the floor."
                    )
                } else {
                    // Fixed(2) always lays the folders out in two equal columns, whatever the
                    // screen width.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Lazy grid keys must be unique, so two folders with the same vehicleId in
                        // one list would make Compose throw.
                        items(folders, key = { it.vehicleId }) { folder ->
                            FolderCard(folder) {
                                // The detail route carries the vehicle id as its last path
                                // segment.
                                navController.navigate("shop_wall_detail/${folder.vehicleId}")
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ScopeChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The chip is a styled Text. clip comes before background and clickable so the fill and ripple
    // are rounded, and padding comes after clickable so the padded area is part of the tap target.
    Text(
        text = label,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        color = if (selected) Color.White else SpColors.slate,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) SpColors.blue.copy(alpha = 0.18f) else SpColors.glassFill)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

@Composable
internal fun FolderCard(folder: ShopWallFolder, onClick: () -> Unit) {
    // The top row pins the folder icon to the left and the document count to the right through
    // SpaceBetween.
    GlassCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            Icon(Icons.Filled.Folder, contentDescription = null, tint = SpColors.orange,
                modifier = Modifier.size(30.dp))
            Text("${folder.docCount} docs", style = MaterialTheme.typography.labelSmall,
                color = SpColors.slate)
        }
        Spacer(Modifier.height(8.dp))
        // A blank label shows "Vehicle", and a blank plate falls back to the VIN on the next line.
        Text(folder.label.ifBlank { "Vehicle" }, color = Color.White, fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall, maxLines = 1)
        Text(folder.plate.ifBlank { folder.vin }, color = SpColors.slate,
            style = MaterialTheme.typography.bodySmall, maxLines = 1)
        // The customer line is left out entirely when the name is blank, so cards can differ in
        // height.
        if (folder.customerName.isNotBlank()) {
            Text(folder.customerName, color = SpColors.slateDim,
                style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
    }
}

@Composable
fun ShopWallDetailScreen(vehicleId: String, navController: NavHostController) {
    // The detail screen has its own state holder, separate from the grid's.
    val state = rememberScreenState<VehicleFolder>()
    // Keyed on vehicleId as well, so opening a different vehicle reloads the folder.
    LaunchedEffect(vehicleId, state.refreshKey) {
        state.load { loadVehicleFolder(vehicleId) }
    }
    // Full-size photo viewer.
    var viewPhotoUrl by remember { mutableStateOf<String?>(null) }
    // Document viewer — when set, the document is loaded by id and shown.
    var viewDocId by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Back pops this destination off the navigation stack instead of navigating to the
            // grid route.
            Text(
                "‹ Back",
                color = SpColors.blue,
                modifier = Modifier.clickable { navController.popBackStack() },
            )
        }
        when {
            state.loading && state.data == null -> LoadingBox()
            state.error != null && state.data == null ->
                ErrorBox(state.error ?: "") { state.refresh() }
            // Neither loading nor error, but still no data, is treated as a folder that does not
            // exist.
            state.data == null -> EmptyBox("Folder not found.")
            else -> {
                // The branches above leave data non-null here, and !! asserts that on this second
                // read.
                val folder = state.data!!
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Header and summary are separate lazy items placed ahead of the document
                    // rows.
                    item { VehicleHeader(folder) }
                    item { VehicleSummary(folder) }
                    if (folder.documents.isEmpty()) {
                        item { NoDocumentsNote() }
                    } else {
                        // Keyed by document id. A tap stores the id in viewDocId, which makes
                        // DocImageViewer appear below the Column.
                        items(folder.documents, key = { it.id }) { DocumentItem(it) { id -> viewDocId = id } }
                    }
                    // The label and the thumbnail row are added only when the folder has photos.
                    if (folder.photos.isNotEmpty()) {
                        item { SectionLabel("Photos") }
                        item {
                            // Every photo sits in one non-lazy Row item, so all thumbnails are
                            // composed and decoded together; the row scrolls sideways.
                            Row(Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                folder.photos.forEach { photo ->
                                    PhotoThumb(photo) { viewPhotoUrl = photo.url }
                                }
                            }
                        }
                    }
                    // The estimates heading and rows are added only when there are estimates.
                    if (folder.estimates.isNotEmpty()) {
                        item { SectionLabel("Estimates") }
                        // Estimate ids share this list's key space with the document ids, so
                        // their keys are prefixed to keep an estimate id equal to a document id apart.
                        items(folder.estimates, key = { "estimate-" + it.id }) { EstimateItem(it) }
                    }
                }
            }
        }
    }

    // The dialogs are composed after the Column, so they sit over the screen. Each shows while its
    // field is non-null, and its close callback clears the field. A photo's url is decoded
    // directly as a data URI, with no fetch.
    viewPhotoUrl?.let { url ->
        ImageViewer(dataUri = url) { viewPhotoUrl = null }
    }
    // Unlike photos, a document is fetched by id inside the viewer before it can be decoded.
    viewDocId?.let { docId ->
        DocImageViewer(docId = docId) { viewDocId = null }
    }
}

/**
 * Thin suspend wrapper so the load lambda above reads as a single call.
 */
private suspend fun loadVehicleFolder(vehicleId: String): VehicleFolder = Repository.getVehicleFolder(vehicleId)

/**
 * Returns the document as a string for decodeDataUri to turn into a bitmap.
 */
private suspend fun loadDocImage(docId: String): String = Repository.getDocumentDataUri(docId)

@Composable
private fun VehicleHeader(folder: VehicleFolder) {
    // A lazy item stacks its children like a Box, so the two lines need their own Column.
    Column {
        // Same fallbacks as the folder card: "Vehicle" for a blank label, and the VIN when the
        // plate is blank.
        Text(folder.label.ifBlank { "Vehicle" }, color = Color.White, fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge)
        Text(folder.plate.ifBlank { folder.vin }, color = SpColors.slate, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun VehicleSummary(folder: VehicleFolder) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        // The summary card holds the raw identifiers, and its last line heads the document rows
        // that follow as separate list items.
        LabeledValue("VIN", folder.vin)
        LabeledValue("License plate", folder.plate)
        LabeledValue("Customer", folder.customerName)
        // The count comes from the documents list itself, so it matches the number of rows
        // rendered below.
        SectionLabel("Documents (${folder.documents.size})")
    }
}

/**
 * The drawing is delegated to ShopWallScreenLambdas, with this lazy item scope passed as the
 * receiver.
 */
@Composable
private fun LazyItemScope.NoDocumentsNote() = ShopWallScreenLambdas.noDocumentsNote(this)

/** One document row; tap → onOpen(doc.id). */
@Composable
private fun DocumentItem(doc: FolderDoc, onOpen: (String) -> Unit) {
    // The whole card is the tap target, and it passes only the id upward.
    GlassCard(modifier = Modifier.fillMaxWidth(), onClick = { onOpen(doc.id) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Description, contentDescription = null, tint = SpColors.blue)
            Spacer(Modifier.size(8.dp))
            // weight(1f) gives the name column all remaining width, which keeps the badge pressed
            // to the right edge.
            Column(Modifier.weight(1f)) {
                Text(doc.name.ifBlank { "Document" }, color = Color.White, style = MaterialTheme.typography.bodyMedium)
                // A zero or negative createdAt counts as missing, so no timestamp line is drawn.
                // formatTimestamp takes a string, so the number is converted with toString.
                if (doc.createdAt > 0) {
                    Text(formatTimestamp(doc.createdAt.toString()), color = SpColors.slateDim,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
            // The badge is drawn only when non-blank.
            if (doc.badge.isNotBlank()) {
                Text(doc.badge, color = SpColors.orange, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@Composable
private fun EstimateItem(estimate: FolderEstimate) {
    // Estimate cards get no onClick, so they cannot be tapped, unlike document cards.
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.AutoMirrored.Filled.Assignment, contentDescription = null, tint = SpColors.blue)
            Spacer(Modifier.size(8.dp))
            Text(estimate.name.ifBlank { "Estimate" }, color = Color.White, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // Labels are uppercased here, so callers pass ordinary text. The top padding separates each
    // section from the row above.
    Text(
        text.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        color = SpColors.slateDim,
        modifier = Modifier.padding(top = 8.dp),
    )
}

/** 96dp square photo thumbnail. tap → onClick. */
@Composable
private fun PhotoThumb(photo: FolderPhoto, onClick: () -> Unit) {
    // Keyed on the url, so the base64 decode runs synchronously during composition only when the
    // url changes, not on every recomposition.
    val bmp = remember(photo.url) { decodeDataUri(photo.url) }
    Box(
        modifier = Modifier
            .size(96.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(SpColors.glassFill)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // When decoding fails, the 96dp box keeps its size and shows a camera glyph instead of the
        // image.
        if (bmp != null) {
            Image(
                bitmap = bmp,
                contentDescription = photo.label,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Text("📷", style = MaterialTheme.typography.titleLarge)
        }
    }
}

/** Photo viewer in a dialog; tap to close. */
@Composable
private fun ImageViewer(dataUri: String, onClose: () -> Unit) {
    // The same decode as the thumbnail, but remembered separately inside the viewer.
    val bmp = remember(dataUri) { decodeDataUri(dataUri) }
    // The dialog closes on back or an outside tap through onDismissRequest, and also on a tap on
    // the image through the clickable Box.
    Dialog(onDismissRequest = onClose) {
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color.Black)
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            if (bmp != null) {
                Image(bitmap = bmp, contentDescription = null, contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth())
            } else {
                Text("Could not load image.", color = Color.White,
                    modifier = Modifier.padding(24.dp))
            }
        }
    }
}

/** Load a document by id and show it in a dialog; tap to close. */
@Composable
private fun DocImageViewer(docId: String, onClose: () -> Unit) {
    // Each open viewer gets its own state, and LaunchedEffect keyed on docId reloads if a
    // different id is shown.
    val state = rememberScreenState<String>()
    LaunchedEffect(docId) { state.load { loadDocImage(docId) } }
    Dialog(onDismissRequest = onClose) {
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color.Black)
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            // Remembered on the loaded string, so the bitmap is decoded once per result. Null data
            // yields a null bitmap.
            val bmp = remember(state.data) { state.data?.let { decodeDataUri(it) } }
            when {
                // Loading is checked first. After that, a failed fetch and an undecodable payload
                // both reach the else branch and show the same message.
                state.loading -> Text("Loading…", color = Color.White,
                    modifier = Modifier.padding(24.dp))
                bmp != null -> Image(bitmap = bmp, contentDescription = null,
                    contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth())
                else -> Text("Could not load document.", color = Color.White,
                    modifier = Modifier.padding(24.dp))
            }
        }
    }
}

/** Decode a `data:<mime>;base64,<payload>` URI (or bare base64) into an ImageBitmap. */
private fun decodeDataUri(dataUri: String): ImageBitmap? {
    return try {
        // With no comma, substringAfter returns its fallback, the whole string, so bare base64
        // passes through unchanged. For example, "data:image/png;base64,XYZ" becomes "XYZ".
        val body = dataUri.substringAfter(",", dataUri)
        // Malformed base64 makes Base64.decode throw IllegalArgumentException, which the catch
        // below turns into null.
        val bytes = Base64.decode(body, Base64.DEFAULT)
        // decodeByteArray returns null when the bytes are not a supported image, so the safe call
        // also yields null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    } catch (_: Exception) {
        // Every failure path ends in null, which callers render as a placeholder or an error
        // message.
        null
    }
}
