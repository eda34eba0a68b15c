/*
 * Sets the app's dark look and the shared widgets that use it. MiveNexSupervisorTheme builds a
 * Material dark scheme from the SpColors palette and paints an ink Surface under all content.
 * GlassCard, GradientButton and glassFieldColors take their colours from SpColors and the two
 * shapes directly, not from the scheme. SectionLabel takes its type style from MaterialTheme, so
 * its look depends on the enclosing theme. The components hold no state; each call reads only its
 * arguments and these constants.
 */
package com.mivenex.supervisor.ui.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The app's palette: a dark "glass" look with white text. */
object SpColors {
    /**
     * ink is the scheme's background and surface and the wrapper Surface's colour, so it is the
     * base under every screen.
     */
    val ink = Color(0xFF0B1220)
    val raised = Color(0xFF1A2333)
    val blue = Color(0xFF3B82F6)
    val blueDeep = Color(0xFF1D4ED8)
    val androidBlue = Color(0xFF2196F3)
    val green = Color(0xFF22C55E)
    val amber = Color(0xFFF59E0B)
    val orange = Color(0xFFF97316)
    val warningOrange = Color(0xFFFB923C)
    val red = Color(0xFFEF4444)
    val danger = Color(0xFFDC2626)
    val slate = Color(0xFF94A3B8)
    val slateDim = Color(0xFF64748B)
    val inkMuted = Color(0xFF9CA3AF)
    /**
     * The glass colours are white at low alpha, so they lighten whatever lies beneath rather than
     * adding a fixed shade; glassFill is 6% white, glassBorder 10%, glassBright 14%.
     */
    val glassFill = Color.White.copy(alpha = 0.06f)
    val glassBright = Color.White.copy(alpha = 0.14f)
    val glassBorder = Color.White.copy(alpha = 0.10f)
}

/**
 * Cards use this shape, and its 14 dp corners also bound the card's border.
 */
val glassShape = RoundedCornerShape(14.dp)
/**
 * The 50 is a percent of the shorter side, which gives fully round ends: a 52 dp tall button gets
 * 26 dp corner radii.
 */
val pillShape = RoundedCornerShape(50)

@Composable
fun MiveNexSupervisorTheme(content: @Composable () -> Unit) {
    // darkColorScheme fills every role not named here with Material's dark defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = SpColors.blue,
            onPrimary = Color.White,
            background = SpColors.ink,
            onBackground = Color.White,
            surface = SpColors.ink,
            onSurface = Color.White,
            surfaceVariant = SpColors.raised,
            onSurfaceVariant = SpColors.slate,
            error = SpColors.red,
        ),
    ) {
        // The Surface sets the content colour to white, so a Text given no colour reads white on
        // ink.
        Surface(color = SpColors.ink, contentColor = Color.White, content = content)
    }
}

/** Translucent card; clickable when [onClick] is given. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = CardDefaults.cardColors(containerColor = SpColors.glassFill, contentColor = Color.White)
    val border = BorderStroke(1.dp, SpColors.glassBorder)
    // body wraps the caller's content in a padded Column, so contentPadding applies inside the
    // card's shape and border in both branches below.
    val body: @Composable ColumnScope.() -> Unit = { Column(Modifier.padding(contentPadding), content = content) }
    // Two calls are needed because the clickable Card overload takes a non-null onClick; cards
    // without one get no click handling.
    if (onClick != null) {
        Card(onClick = onClick, modifier = modifier, shape = glassShape, colors = colors, border = border, content = body)
    } else {
        Card(modifier = modifier, shape = glassShape, colors = colors, border = border, content = body)
    }
}

/** Pill button with the blue gradient; greyed out when disabled, a spinner while loading. */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // Modifier order matters: clip comes before background so the gradient takes the pill shape,
    // and before clickable so the ripple stays inside it; padding comes last so the whole pill,
    // inset included, takes taps.
    Box(
        modifier = modifier
            .heightIn(min = 52.dp)
            .clip(pillShape)
            .background(
                if (enabled) Brush.horizontalGradient(listOf(SpColors.blue, SpColors.blueDeep))
                else Brush.horizontalGradient(listOf(SpColors.glassFill, SpColors.glassFill)),
            )
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The spinner sits left of the text with an 8 dp gap, and the text stays visible while
            // loading.
            if (loading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            // Disabled text drops to slateDim to match the flat fill.
            Text(text, color = if (enabled) Color.White else SpColors.slateDim, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Text is uppercased before display, so "Quick links" would show as "QUICK LINKS".
 */
@Composable
fun SectionLabel(text: String, color: Color = SpColors.slateDim) {
    Text(
        text.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        color = color,
    )
}

/**
 * The container is glassFill in all three states, so focus changes only the border, label and
 * cursor; any role not set here falls back to Material's defaults.
 */
@Composable
fun glassFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    disabledTextColor = SpColors.slate,
    focusedContainerColor = SpColors.glassFill,
    unfocusedContainerColor = SpColors.glassFill,
    disabledContainerColor = SpColors.glassFill,
    focusedBorderColor = SpColors.blue,
    unfocusedBorderColor = SpColors.glassBorder,
    focusedLabelColor = SpColors.blue,
    unfocusedLabelColor = SpColors.slate,
    cursorColor = SpColors.blue,
)
