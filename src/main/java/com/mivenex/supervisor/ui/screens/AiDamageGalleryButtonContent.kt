/*
 * Renders a gallery button's content into the caller's layout: a blue photo library icon, an 8 dp
 * gap, then the text Gallery.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mivenex.supervisor.ui.theme.SpColors

internal object AiDamageGalleryButtonContent {
    @Composable
    operator fun invoke(scope: RowScope) {
          // The icon has no content description, so accessibility services announce only the
          // Gallery text.
          Icon(Icons.Default.PhotoLibrary, null, tint = SpColors.blue)
          Spacer(Modifier.size(8.dp))
          Text("Gallery")
    }
}
