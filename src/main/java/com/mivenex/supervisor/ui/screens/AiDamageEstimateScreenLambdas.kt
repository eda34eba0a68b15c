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

@Suppress("FunctionName", "RedundantVisibilityModifier", "TopLevelPropertyNaming", "unused")
internal val aiDamageContent1: @Composable (RowScope.() -> Unit) = {
    Text("Camera")
}

/**
 * The RowScope receiver limits this to Row-based content slots; aiDamageContent10 has the same
 * text for slots without a receiver.
 */
internal val aiDamageContent2: @Composable (RowScope.() -> Unit) = {
    Text("Gallery")
}

internal val aiDamageContent3: @Composable (() -> Unit) = {
    Text("Add photos")
}

internal val aiDamageContent4: @Composable (() -> Unit) = {
    Text("Current password")
}

internal val aiDamageContent5: @Composable (() -> Unit) = {
    Text("New password")
}

internal val aiDamageContent6: @Composable (() -> Unit) = {
    Text("Confirm new password")
}

/**
 * The 8 is display text only; nothing here checks the length.
 */
internal val aiDamageContent7: @Composable (() -> Unit) = {
    Text("Minimum 8 characters")
}

internal val aiDamageContent8: @Composable (() -> Unit) = {
    Text("Asset description (optional)")
}

internal val aiDamageContent9: @Composable (() -> Unit) = {
    Text("Camera")
}

internal val aiDamageContent10: @Composable (() -> Unit) = {
    Text("Gallery")
}

internal val aiDamageContent11: @Composable (() -> Unit) = {
    Text("Add photos first")
}

internal val aiDamageContent12: @Composable (() -> Unit) = {
    Text("Add photos to see a repair-cost estimate.")
}

/**
 * contentDescription repeats the visible text so screen readers announce the level, since color
 * also signals it. aiDamageContent13 to 15 share size, font and weight and differ only in text and
 * color, so change them together.
 */
internal val aiDamageContent13: @Composable (() -> Unit) = {
    Text("Distress level neutral", modifier = Modifier.semantics { this@semantics.contentDescription = "Distress level neutral" }, color = SpColors.inkMuted, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
}

internal val aiDamageContent14: @Composable (() -> Unit) = {
    Text("Distress level warning", modifier = Modifier.semantics { this@semantics.contentDescription = "Distress level warning" }, color = SpColors.warningOrange, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
}

internal val aiDamageContent15: @Composable (() -> Unit) = {
    Text("Distress level critical", modifier = Modifier.semantics { this@semantics.contentDescription = "Distress level critical" }, color = SpColors.danger, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
}

internal val aiDamageContent16: @Composable (RowScope.() -> Unit) = {
    Text("Attach photos first")
}
