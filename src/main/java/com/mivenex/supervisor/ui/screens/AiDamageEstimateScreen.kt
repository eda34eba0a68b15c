/*
 * Drives a single screen that turns damage photos and typed vehicle, customer and insurance
 * details into a draft estimate from the server. Photos come from the camera or the gallery and
 * are kept as bitmaps in composable state. On submit, each bitmap is downscaled and JPEG-encoded
 * into a data URI, the non-blank fields are packed into a JSON body, and the body is posted. The
 * reply is parsed into an AiEstimateResult, which replaces the form with a result view until the
 * user starts over or leaves. The top-level helpers below do the image scaling, the encoding and
 * the response parsing for that flow.
 */
package com.mivenex.supervisor.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.api.SupervisorApi
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.GradientButton
import com.mivenex.supervisor.ui.theme.SectionLabel
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.glassFieldColors
import com.mivenex.supervisor.ui.theme.glassShape
import com.mivenex.supervisor.ui.theme.pillShape
import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Downscale long edge to this many px before encoding. */
private const val AI_MAX_EDGE = 1280

/**
 * JPEG quality from 0 to 100, passed to Bitmap.compress in bitmapToDataUri; lower values give
 * smaller base64 payloads and lose more detail.
 */
private const val AI_JPEG_QUALITY = 80

/**
 * AI Estimate flow: collects damage photos plus vehicle and optional customer/insurance details
 * and posts them to /api/estimates/ai-generate, then shows the returned draft estimate.
 */
@Composable
fun AiDamageEstimateScreen(
    viewModel: AppViewModel,
    navController: NavHostController,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Camera bitmaps are stored exactly as the preview contract returns them, while gallery
    // bitmaps are already capped at AI_MAX_EDGE. Every bitmap is downscaled and encoded again only
    // at submit time, so removing a photo costs nothing.
    val photos = remember { mutableStateListOf<Bitmap>() }
    // While true, every input, both photo buttons, each remove badge and the submit box are
    // disabled. The form therefore cannot change while the request coroutine is reading it.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // A non-null value swaps the whole form for AiEstimateResultView through the early return
    // below. Setting it back to null shows the form again.
    var result by remember { mutableStateOf<AiEstimateResult?>(null) }

    // Vehicle
    var year by remember { mutableStateOf("") }
    var make by remember { mutableStateOf("") }
    var model by remember { mutableStateOf("") }
    var color by remember { mutableStateOf("") }
    var vin by remember { mutableStateOf("") }
    var plate by remember { mutableStateOf("") }

    // Customer (optional)
    var custFirst by remember { mutableStateOf("") }
    var custLast by remember { mutableStateOf("") }
    var custPhone by remember { mutableStateOf("") }

    // Insurance (optional)
    var insCompany by remember { mutableStateOf("") }
    var insPolicy by remember { mutableStateOf("") }
    var insClaim by remember { mutableStateOf("") }

    // Collapsing a section only hides its fields. The values stay in state and are still sent if
    // they are non-blank.
    var customerExpanded by remember { mutableStateOf(false) }
    var insuranceExpanded by remember { mutableStateOf(false) }

    // Camera capture returns a preview bitmap directly.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
        if (bmp != null) photos.add(bmp)
    }
    // This launcher runs only when the permission is missing. When the permission is granted, it
    // goes straight on to the capture. When it is denied, the message appears in the shared error
    // slot under the form.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) cameraLauncher.launch(null) else error = "Camera permission denied"
    }

    // Checks the permission first so that an already-granted camera skips the system dialog.
    fun launchCamera() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraLauncher.launch(null)
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // Returns an empty list when the picker is cancelled, and that case is ignored. Each URI is
    // decoded one after another. Bitmaps are added on the scope's main-thread context because
    // decodeScaledBitmap switches to IO by itself.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // decode off the main thread
        scope.launch {
            // Counts the URIs that decoded to null. Picking 3 images with 1 unreadable adds 2
            // photos and reports "Could not load 1 of 3 picked photos".
            var failed = 0
            for (uri in uris) {
                val bmp = decodeScaledBitmap(context, uri)
                if (bmp != null) photos.add(bmp) else failed++
            }
            if (failed > 0) error = "Could not load $failed of ${uris.size} picked photos"
        }
    }

    // The `!!` below is needed because `result` is a delegated var, so a smart cast from this null
    // check is not possible.
    if (result != null) {
        AiEstimateResultView(
            result = result!!,
            onNewEstimate = {
                photos.clear(); year = ""; make = ""; model = ""; color = ""; vin = ""; plate = ""
                custFirst = ""; custLast = ""; custPhone = ""; insCompany = ""; insPolicy = ""; insClaim = ""
                error = null; result = null
            },
            onDone = { navController.popBackStack() },
        )
        // Skips building the form entirely while a result is shown. Form state stays in memory, so
        // onNewEstimate clears it explicitly.
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("AI Estimate", color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
        Text("Add damage photos and vehicle details; AI drafts a priced estimate.", color = SpColors.slate, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(16.dp))

        // Add photo buttons
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            val buttonShape = pillShape
            val buttonBorder = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f))
            val buttonColors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color.White,
                disabledContentColor = SpColors.slateDim,
            )
            // Both photo buttons share one shape, border and colour set. They use
            // disabledContentColor while a request is running.
            OutlinedButton(
                onClick = { launchCamera() },
                modifier = Modifier.weight(1f),
                enabled = !busy,
                shape = buttonShape,
                colors = buttonColors,
                border = buttonBorder,
            ) { Icon(Icons.Filled.CameraAlt, null); Text(" Take Photo") }
            OutlinedButton(
                onClick = { galleryLauncher.launch("image/*") },
                modifier = Modifier.weight(1f),
                enabled = !busy,
                shape = buttonShape,
                colors = buttonColors,
                border = buttonBorder,
            ) { Icon(Icons.Filled.PhotoLibrary, null); Text(" Photo Library") }
        }

        if (photos.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are addressed by index. remember(bmp) caches the ImageBitmap wrapper per
                // bitmap, so a removal that shifts the list does not show a stale image.
                itemsIndexed(photos) { index, bmp ->
                    val thumb = remember(bmp) { bmp.asImageBitmap() }
                    // The remove badge re-checks that the captured index still lies in
                    // photos.indices before removeAt. This covers a tap that arrives after the
                    // list has shrunk.
                    Box(
                        modifier = Modifier
                            .size(80.dp)
                            .clip(glassShape)
                            .background(SpColors.glassFill)
                            .border(1.dp, SpColors.glassBorder, glassShape),
                    ) {
                        Image(
                            bitmap = thumb,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                        // Remove (X) badge
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(2.dp)
                                .size(24.dp)
                                .clip(pillShape)
                                .background(Color.Black.copy(alpha = 0.7f))
                                .clickable(enabled = !busy, role = Role.Button) { if (index in photos.indices) photos.removeAt(index) },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.Filled.Close, "Remove photo", tint = Color.White, modifier = Modifier.size(14.dp))
                        }
                    }
                }
            }
        } else {
            Spacer(Modifier.height(8.dp))
            // Only the photo list gates submission. None of the vehicle fields is required by
            // canSubmit.
            Text("At least one damage photo is required.", color = SpColors.slateDim, style = MaterialTheme.typography.bodySmall)
        }

        Spacer(Modifier.height(20.dp))
        // Vehicle fields
        SectionLabel("Vehicle")
        Spacer(Modifier.height(8.dp))
        // Year and make share a row weighted 1 : 1.5. Model and colour below use the reverse
        // weights, 1.5 : 1.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            val fieldColors = glassFieldColors()
            OutlinedTextField(
                value = year, onValueChange = { year = it }, label = { Text("Year") }, enabled = !busy,
                singleLine = true, modifier = Modifier.weight(1f),
                shape = glassShape, colors = fieldColors,
            )
            OutlinedTextField(
                value = make, onValueChange = { make = it }, label = { Text("Make") }, enabled = !busy,
                singleLine = true, modifier = Modifier.weight(1.5f),
                shape = glassShape, colors = fieldColors,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            val fieldColors = glassFieldColors()
            OutlinedTextField(
                value = model, onValueChange = { model = it }, label = { Text("Model") }, enabled = !busy,
                singleLine = true, modifier = Modifier.weight(1.5f),
                shape = glassShape, colors = fieldColors,
            )
            OutlinedTextField(
                value = color, onValueChange = { color = it }, label = { Text("Color") }, enabled = !busy,
                singleLine = true, modifier = Modifier.weight(1f),
                shape = glassShape, colors = fieldColors,
            )
        }
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = vin, onValueChange = { vin = it }, label = { Text("VIN") }, enabled = !busy,
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            shape = glassShape, colors = glassFieldColors(),
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = plate, onValueChange = { plate = it }, label = { Text("License plate") }, enabled = !busy,
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            shape = glassShape, colors = glassFieldColors(),
        )

        Spacer(Modifier.height(16.dp))
        // Customer
        CollapsibleHeader(title = "Customer (optional)", expanded = customerExpanded, onToggle = { customerExpanded = !customerExpanded })
        // The customer fields are composed only when the section is expanded.
        if (customerExpanded) {
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                val fieldColors = glassFieldColors()
                OutlinedTextField(
                    value = custFirst, onValueChange = { custFirst = it }, label = { Text("First name") }, enabled = !busy,
                    singleLine = true, modifier = Modifier.weight(1f),
                    shape = glassShape, colors = fieldColors,
                )
                OutlinedTextField(
                    value = custLast, onValueChange = { custLast = it }, label = { Text("Last name") }, enabled = !busy,
                    singleLine = true, modifier = Modifier.weight(1f),
                    shape = glassShape, colors = fieldColors,
                )
            }
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = custPhone, onValueChange = { custPhone = it }, label = { Text("Phone") }, enabled = !busy,
                singleLine = true, modifier = Modifier.fillMaxWidth(),
                shape = glassShape, colors = glassFieldColors(),
            )
        }

        Spacer(Modifier.height(12.dp))
        // Insurance
        CollapsibleHeader(title = "Insurance (optional)", expanded = insuranceExpanded, onToggle = { insuranceExpanded = !insuranceExpanded })
        if (insuranceExpanded) {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = insCompany, onValueChange = { insCompany = it }, label = { Text("Insurance company") }, enabled = !busy,
                singleLine = true, modifier = Modifier.fillMaxWidth(),
                shape = glassShape, colors = glassFieldColors(),
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                val fieldColors = glassFieldColors()
                OutlinedTextField(
                    value = insPolicy, onValueChange = { insPolicy = it }, label = { Text("Policy #") }, enabled = !busy,
                    singleLine = true, modifier = Modifier.weight(1f),
                    shape = glassShape, colors = fieldColors,
                )
                OutlinedTextField(
                    value = insClaim, onValueChange = { insClaim = it }, label = { Text("Claim #") }, enabled = !busy,
                    singleLine = true, modifier = Modifier.weight(1f),
                    shape = glassShape, colors = fieldColors,
                )
            }
        }

        // One error slot serves permission denial, gallery decode failures and request failures. A
        // new submit clears it first.
        error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = SpColors.red, style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(24.dp))
        // True when at least one photo exists and no request is running. It drives the gradient,
        // the border, the clickable flag and the label colours.
        val canSubmit = photos.isNotEmpty() && !busy
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .clip(pillShape)
                .background(
                    if (canSubmit) Brush.horizontalGradient(listOf(SpColors.blue, SpColors.blueDeep))
                    else Brush.horizontalGradient(listOf(SpColors.glassFill, SpColors.glassFill)),
                )
                .then(if (canSubmit) Modifier else Modifier.border(1.dp, SpColors.glassBorder, pillShape))
                .clickable(enabled = canSubmit, role = Role.Button) {
                    // Re-checks the same conditions inside the handler so that a tap landing in
                    // the same frame as a state change cannot start a second request.
                    if (photos.isEmpty() || busy) return@clickable
                    // busy is set before launching, so the whole form is disabled at once. The
                    // finally block below is the only place that resets it.
                    busy = true; error = null
                    // Long-running request: uses the long-timeout call.
                    scope.launch {
                        try {
                            // Encode + downscale off the main thread.
                            val dataUris = withContext(Dispatchers.Default) { photos.map { bitmapToDataUri(it) } }
                            val body = JSONObject().apply { put("images", JSONArray(dataUris)) }

                            // The vehicle object is always sent, even as {} when every vehicle
                            // field is blank. Each value is trimmed, and blank fields are left
                            // out.
                            body.put("vehicle", JSONObject().apply {
                                if (year.isNotBlank()) put("year", year.trim())
                                if (make.isNotBlank()) put("make", make.trim())
                                if (model.isNotBlank()) put("model", model.trim())
                                if (color.isNotBlank()) put("color", color.trim())
                                if (vin.isNotBlank()) put("vin", vin.trim())
                                if (plate.isNotBlank()) put("licensePlate", plate.trim())
                            })
                            // Customer and insurance objects are added only when at least one of
                            // their fields is non-blank. For example, a phone number alone yields
                            // "customer": {"phone": "…"} with no name keys.
                            if (custFirst.isNotBlank() || custLast.isNotBlank() || custPhone.isNotBlank()) {
                                body.put("customer", JSONObject().apply {
                                    if (custFirst.isNotBlank()) put("firstName", custFirst.trim())
                                    if (custLast.isNotBlank()) put("lastName", custLast.trim())
                                    if (custPhone.isNotBlank()) put("phone", custPhone.trim())
                                })
                            }
                            if (insCompany.isNotBlank() || insPolicy.isNotBlank() || insClaim.isNotBlank()) {
                                body.put("insurance", JSONObject().apply {
                                    if (insCompany.isNotBlank()) put("company", insCompany.trim())
                                    if (insPolicy.isNotBlank()) put("policyNumber", insPolicy.trim())
                                    if (insClaim.isNotBlank()) put("claimNumber", insClaim.trim())
                                })
                            }
                            // Joins only the non-blank session names with a space, so a first name
                            // alone gives just that name. With no session or two blank names the
                            // join is empty and estimatorName is omitted.
                            val session = viewModel.session
                            val estimatorName = listOfNotNull(
                                session?.firstName?.takeIf { it.isNotBlank() },
                                session?.lastName?.takeIf { it.isNotBlank() },
                            ).joinToString(" ")
                            if (estimatorName.isNotBlank()) body.put("estimatorName", estimatorName)

                            // The call suspends for the server's reply string. Any exception it
                            // throws lands in the catch below.
                            val response = SupervisorApi.postLongRunning("/api/estimates/ai-generate", body)
                            // A reply that is not a JSON object makes JSONObject throw. The error
                            // then shows through the same catch.
                            result = parseAiEstimateResponse(response)
                        } catch (e: Exception) {
                            // Falls back to a generic message when the exception carries none.
                            error = e.message ?: "AI estimate failed"
                        } finally {
                            // Runs on success and on failure alike, which re-enables the form. On
                            // success the screen has already switched to the result view.
                            busy = false
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The spinner and progress text replace the icon and label for as long as busy is
                // true.
                if (busy) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
                    Text("Analyzing damage with AI…", color = Color.White, fontWeight = FontWeight.Bold)
                } else {
                    Icon(Icons.Filled.AutoAwesome, null, tint = if (canSubmit) Color.White else SpColors.slateDim)
                    Text("Generate AI Estimate", color = if (canSubmit) Color.White else SpColors.slateDim, fontWeight = FontWeight.Bold)
                }
            }
        }
        if (busy) {
            Spacer(Modifier.height(8.dp))
            Text("Analyzing damage with AI… this can take a minute or two.", modifier = Modifier.align(Alignment.CenterHorizontally), color = SpColors.slate, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Renders a full-width tappable card that shows a title and an expand or collapse icon matching
 * `expanded`. It holds no state of its own: the caller owns the flag and flips it in onToggle.
 */
@Composable
private fun CollapsibleHeader(title: String, expanded: Boolean, onToggle: () -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth(), onClick = onToggle, contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Text(title, color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, if (expanded) "Collapse" else "Expand", tint = SpColors.slate)
        }
    }
}

/**
 * Shows the parsed estimate with the number, total and line-item count, then the damage analysis.
 * "New Estimate" and "Done" are handed back to the caller's callbacks.
 */
@Composable
private fun AiEstimateResultView(result: AiEstimateResult, onNewEstimate: () -> Unit, onDone: () -> Unit) {
    // Always formats the total as US dollars whatever the device locale, so 1234.5 is shown as
    // "$1,234.50".
    val fmt = NumberFormat.getCurrencyInstance(Locale.US)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Success card
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = glassShape,
            colors = CardDefaults.cardColors(containerColor = SpColors.blue.copy(alpha = 0.1f), contentColor = Color.White),
            border = BorderStroke(1.dp, SpColors.blue.copy(alpha = 0.25f)),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(Icons.Filled.AutoAwesome, null, tint = SpColors.blue)
                Spacer(Modifier.height(8.dp))
                Text(result.estimateNumber, color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text(fmt.format(result.grandTotal), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineLarge)
                // Picks singular or plural from the count, giving "1 line item" and "0 line
                // items", and always labels the estimate as a draft.
                Text("${result.lineItemCount} line item${if (result.lineItemCount == 1) "" else "s"} • DRAFT", color = SpColors.slate, style = MaterialTheme.typography.bodyMedium)
            }
        }

        Spacer(Modifier.height(16.dp))
        SectionLabel("Damage analysis")
        Spacer(Modifier.height(8.dp))
        // Prefers the readable summary. When extractAnalysisSummary found no text, it shows the
        // pretty-printed analysis JSON, or the whole data object when there was no analysis.
        if (result.analysisSummary.isNotBlank()) {
            Text(result.analysisSummary, color = Color.White, style = MaterialTheme.typography.bodyMedium)
        } else {
            // The raw JSON box is capped at 320 dp tall and scrolls both ways. This keeps a large
            // analysis from stretching the page and keeps long lines from wrapping.
            GlassCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(0.dp)) {
                Text(
                    text = result.analysisJson,
                    color = SpColors.slate,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier
                        .heightIn(max = 320.dp)
                        .verticalScroll(rememberScrollState())
                        .horizontalScroll(rememberScrollState())
                        .padding(12.dp),
                )
            }
        }

        Spacer(Modifier.height(24.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(
                onClick = onNewEstimate,
                modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                shape = pillShape,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
            ) { Text("New Estimate") }
            GradientButton(text = "Done", onClick = onDone, modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Convert a camera/gallery Bitmap into a "data:image/jpeg;base64,…" data URI, downscaling the
 * long edge to [AI_MAX_EDGE] first.
 */
internal fun bitmapToDataUri(source: Bitmap): String {
    // Only images whose long edge exceeds AI_MAX_EDGE are scaled, with the aspect ratio kept. A
    // 4000×3000 image gets the factor 1280/4000 = 0.32 and becomes 1280×960, while a 1000×800
    // camera preview is encoded as it is.
    val scaled = if (maxOf(source.width, source.height) > AI_MAX_EDGE) {
        // coerceAtLeast(1) below keeps very thin images from rounding a side down to 0 pixels.
        val factor = AI_MAX_EDGE.toFloat() / maxOf(source.width, source.height)
        Bitmap.createScaledBitmap(
            source,
            (source.width * factor).toInt().coerceAtLeast(1),
            (source.height * factor).toInt().coerceAtLeast(1),
            true,
        )
    } else source

    // The JPEG bytes are collected in memory and then base64-encoded without line breaks, so the
    // data URI is a single unbroken string.
    val out = ByteArrayOutputStream()
    scaled.compress(Bitmap.CompressFormat.JPEG, AI_JPEG_QUALITY, out)
    // Recycles only the temporary scaled copy. The caller's bitmap stays usable, because it is
    // still shown as a thumbnail.
    if (scaled !== source) scaled.recycle()
    val b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    return "data:image/jpeg;base64,$b64"
}

/**
 * Decode a content URI picked from the photo library into a downscaled Bitmap.
 *
 * BitmapFactory first reads only the bounds, then decodes with an `inSampleSize` chosen so the
 * decoded bitmap's long edge stays at or above [AI_MAX_EDGE], and finally scales it down to
 * [AI_MAX_EDGE]. Returns null on failure.
 */
internal suspend fun decodeScaledBitmap(context: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
    // Every failure, including a missing stream, an unreadable image or an exception, returns
    // null. The gallery callback counts those nulls.
    try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A bounds-only decode always returns null, so only a missing stream aborts here.
        val boundsStream = context.contentResolver.openInputStream(uri) ?: return@withContext null
        boundsStream.use { BitmapFactory.decodeStream(it, null, bounds) }
        // A non-positive width or height means the stream was not a decodable image, so decoding
        // stops before the full decode.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@withContext null

        var sample = 1
        // Doubles the sample size while the halved long edge would still be at least AI_MAX_EDGE.
        // For 4000 px: 4000/2 = 2000 ≥ 1280 gives sample 2, then 4000/4 = 1000 < 1280 stops. So
        // about 2000 px is decoded, never less than 1280. A 2500 px image keeps sample 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= AI_MAX_EDGE) sample *= 2

        // The stream is opened a second time because the bounds pass has already consumed and
        // closed the first one.
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
            ?: return@withContext null
        // Subsampling alone leaves the long edge between AI_MAX_EDGE and roughly twice that. This
        // exact resize brings the roughly 2000×1500 result down to 1280×960.
        scaleToMaxEdge(bitmap)
    } catch (_: Exception) {
        null
    }
}

/** Scale down so the long edge is at most [AI_MAX_EDGE], recycling the source if a copy was made. */
private fun scaleToMaxEdge(source: Bitmap): Bitmap {
    val longEdge = maxOf(source.width, source.height)
    // Returns the same instance when no scaling is needed, so callers must not assume they got a
    // fresh copy.
    if (longEdge <= AI_MAX_EDGE) return source
    val factor = AI_MAX_EDGE.toFloat() / longEdge
    val scaled = Bitmap.createScaledBitmap(
        source,
        (source.width * factor).toInt().coerceAtLeast(1),
        (source.height * factor).toInt().coerceAtLeast(1),
        true,
    )
    // Recycles the decoded source only when createScaledBitmap returned a different object. This
    // frees the larger buffer while keeping the returned one valid.
    if (scaled !== source) source.recycle()
    return scaled
}

/**
 * Parse the ai-generate response: { data: { estimate, analysis, estimateNumber, lineItemCount, total } }
 * or the wrapper may already be the data object.
 */
internal fun parseAiEstimateResponse(response: String): AiEstimateResult {
    val root = JSONObject(response)
    // When "data" is missing or is not an object, the root itself is read.
    val data = root.optJSONObject("data") ?: root
    val analysis = data.optJSONObject("analysis")
    val estimate = data.optJSONObject("estimate")

    // estimate.grandTotal wins whenever the estimate object has that key. Otherwise data.total is
    // used. A missing or non-numeric value becomes 0.0, which the result view shows as $0.00.
    val grandTotal = when {
        estimate != null && estimate.has("grandTotal") -> estimate.optDouble("grandTotal", 0.0)
        else -> data.optDouble("total", 0.0)
    }
    // Defaults to "Estimate" and 0 when the reply omits these keys, so the result card always has
    // a heading and a count.
    val estimateNumber = data.optString("estimateNumber", "Estimate")
    val lineItemCount = data.optInt("lineItemCount", 0)
    val analysisSummary = analysis?.let { extractAnalysisSummary(it) } ?: ""
    // The JSON fallback text is built even when a summary exists. The result view reads it only
    // when analysisSummary is blank.
    val analysisJson = analysis?.let { prettyJson(it) } ?: prettyJson(data)

    return AiEstimateResult(
        estimateNumber = estimateNumber,
        grandTotal = grandTotal,
        lineItemCount = lineItemCount,
        analysisSummary = analysisSummary,
        analysisJson = analysisJson,
    )
}

/** Pull a human-readable summary out of the analysis object from its known text fields. */
internal fun extractAnalysisSummary(analysis: JSONObject): String {
    // Keys are read in this fixed order, and their texts appear in the summary in the same order.
    val candidates = listOf(
        "summary", "damageSummary", "damageDescription", "description",
        "narrative", "overview", "assessment", "notes", "severity", "recommendation",
    )
    val parts = mutableListOf<String>()
    for (key in candidates) {
        // opt returns null for absent keys. Those, together with numbers, objects and any other
        // types, fall into the else branch and are skipped.
        val v = analysis.opt(key)
        when (v) {
            is String -> if (v.isNotBlank()) parts.add(v)
            is JSONArray -> {
                // Non-string entries in an array are dropped, as are blank strings.
                val lines = (0 until v.length()).mapNotNull { v.opt(it) as? String }.filter { it.isNotBlank() }
                // Formats an array as a bullet list. For example, ["scratch", "dent"] becomes "•
                // scratch\n• dent".
                if (lines.isNotEmpty()) parts.add(lines.joinToString("\n• ", prefix = "• "))
            }
            else -> Unit
        }
    }
    // Separates the blocks with a blank line. A summary string "Door damage" followed by that
    // notes array gives "Door damage\n\n• scratch\n• dent". When no key matched, the result is "".
    return parts.joinToString("\n\n")
}

/**
 * toString(2) indents nested values by two spaces. It is declared to throw JSONException, and in
 * that case the compact single-line form is returned instead.
 */
private fun prettyJson(obj: JSONObject): String = try {
    obj.toString(2)
} catch (_: Exception) {
    obj.toString()
}
