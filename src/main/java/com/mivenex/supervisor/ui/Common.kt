/*
 * Provides shared screen plumbing. ScreenState holds a screen's data, loading flag and error as
 * Compose state, and screens key a LaunchedEffect on refreshKey so that refresh() reruns load.
 * Screens then branch on those fields to pick LoadingBox, ErrorBox, EmptyBox or their content. The
 * rest is a status pill with a fixed colour map, a label/value pair and a timestamp formatter.
 */
package com.mivenex.supervisor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.pillShape
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/** What a screen has loaded, whether it is loading, and the last error. */
class ScreenState<T> {
    /**
     * Stays null until the first successful load, which lets screens show the spinner and the
     * full-screen error only before anything has loaded.
     */
    var data by mutableStateOf<T?>(null)
    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    /**
     * Only refresh() changes it, and only upward.
     */
    var refreshKey by mutableIntStateOf(0)
        private set

    /** Bumps refreshKey, so the screen's LaunchedEffect runs its load again. */
    fun refresh() {
        refreshKey++
    }

    /** Runs [block]; its result replaces data, a failure sets error and keeps the old data. */
    suspend fun load(block: suspend () -> T) {
        loading = true
        // Cleared first, so a retry does not show the previous error while it runs.
        error = null
        try {
            data = block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception with no message gets a generic text.
            error = e.message ?: "Something went wrong"
        } finally {
            loading = false
        }
    }
}

/**
 * remember keeps one ScreenState per call site across recompositions.
 */
@Composable
fun <T> rememberScreenState(): ScreenState<T> = remember { ScreenState() }

@Composable
fun LoadingBox() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = SpColors.blue)
    }
}

@Composable
fun ErrorBox(message: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message.ifBlank { "Something went wrong" }, color = SpColors.red, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onRetry) { Text("Retry", color = SpColors.blue) }
        }
    }
}

@Composable
fun EmptyBox(message: String) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(message, color = SpColors.slate, textAlign = TextAlign.Center)
    }
}

/** A status such as "AWAITING_APPROVAL" as a coloured pill reading "AWAITING APPROVAL". */
@Composable
fun StatusChip(status: String) {
    // The match ignores case, but the label keeps the input's case: "awaiting_approval" gets amber
    // and reads "awaiting approval". Any status not listed gets blue.
    val color = when (status.uppercase()) {
        "APPROVED", "COMPLETED", "RESOLVED", "RECEIVED" -> SpColors.green
        "AWAITING_APPROVAL", "PENDING", "ACKNOWLEDGED", "DRAFT" -> SpColors.amber
        "REJECTED", "RETURNED", "OPEN", "CLOSED" -> SpColors.red
        else -> SpColors.blue
    }
    Surface(shape = pillShape, color = color.copy(alpha = 0.18f), contentColor = color) {
        Text(
            status.replace('_', ' '),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** One "Label  value" line; a blank value shows a dash. */
@Composable
fun LabeledValue(label: String, value: String) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(label, color = SpColors.slate, style = MaterialTheme.typography.labelSmall)
        Text(value.ifBlank { "—" }, color = Color.White, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Locale.US keeps month names and AM/PM in English whatever the device language is.
 */
private val TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US)

/** An ISO-8601 instant or epoch milliseconds, in the device's zone; anything else as given. */
fun formatTimestamp(raw: String): String {
    // A purely numeric string is read as epoch milliseconds before any ISO parse is tried. Text
    // that is neither, including a blank string, comes back unchanged instead of throwing.
    val instant = raw.trim().toLongOrNull()?.let { Instant.ofEpochMilli(it) }
        ?: runCatching { Instant.parse(raw.trim()) }.getOrNull()
        ?: return raw
    return TIMESTAMP_FORMAT.format(instant.atZone(ZoneId.systemDefault()))
}
