/*
 * Holds top-level composable lambdas that each render a fixed text label, ready to pass as a slot
 * argument such as a button's content or a text field's label. Those with a RowScope receiver fit
 * only Row-scoped slots; the others take no receiver. Each value is built once when the file
 * initializes and captures nothing, so callers reuse the same instance on every recomposition.
 * There is no shared state and no order of calls to keep.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.mivenex.supervisor.ui.theme.SpColors

/**
 * The Suppress annotation applies only to cameraButtonLabel, not to the properties after it.
 */
@Suppress("FunctionName", "RedundantVisibilityModifier", "TopLevelPropertyNaming", "unused")
internal val cameraButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Camera")
}

/**
 * The RowScope receiver limits this to Row-based content slots; galleryLabel has the same
 * text for slots without a receiver.
 */
internal val galleryButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Gallery")
}

internal val addPhotosLabel: @Composable (() -> Unit) = {
    Text("Add photos")
}

internal val currentPasswordLabel: @Composable (() -> Unit) = {
    Text("Current password")
}

internal val newPasswordLabel: @Composable (() -> Unit) = {
    Text("New password")
}

internal val confirmNewPasswordLabel: @Composable (() -> Unit) = {
    Text("Confirm new password")
}

/**
 * Only displays the limit; the lambda checks no input length itself.
 */
internal val minimumLengthLabel: @Composable (() -> Unit) = {
    Text("Minimum 8 characters")
}

internal val assetDescriptionLabel: @Composable (() -> Unit) = {
    Text("Asset description (optional)")
}

/**
 * Same text as cameraButtonLabel, but without a receiver, so it fits slots that do not supply a
 * RowScope.
 */
internal val cameraLabel: @Composable (() -> Unit) = {
    Text("Camera")
}

internal val galleryLabel: @Composable (() -> Unit) = {
    Text("Gallery")
}

internal val addPhotosFirstLabel: @Composable (() -> Unit) = {
    Text("Add photos first")
}

internal val addPhotosHint: @Composable (() -> Unit) = {
    Text("Add photos to see a repair-cost estimate.")
}

/**
 * contentDescription repeats the visible text so screen readers announce the level, since color
 * also signals it. The three distress labels share size, font and weight and differ only in text
 * and color, so change them together.
 */
internal val distressNeutralLabel: @Composable (() -> Unit) = {
    Text("Distress level neutral", modifier = Modifier.semantics { contentDescription = "Distress level neutral" }, color = SpColors.inkMuted, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
}

/**
 * Styled like distressNeutralLabel but tinted SpColors.warningOrange; edit the visible text and
 * contentDescription together.
 */
internal val distressWarningLabel: @Composable (() -> Unit) = {
    Text("Distress level warning", modifier = Modifier.semantics { contentDescription = "Distress level warning" }, color = SpColors.warningOrange, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
}

/**
 * Uses SpColors.danger; the other styling matches the two labels above.
 */
internal val distressCriticalLabel: @Composable (() -> Unit) = {
    Text("Distress level critical", modifier = Modifier.semantics { contentDescription = "Distress level critical" }, color = SpColors.danger, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
}

/**
 * Takes a RowScope receiver, unlike addPhotosFirstLabel, so it can go into Row-based slots such as
 * Material3 button content.
 */
internal val attachPhotosFirstLabel: @Composable (RowScope.() -> Unit) = {
    Text("Attach photos first")
}
