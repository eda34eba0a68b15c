/*
 * Renders a close icon fixed at 14 dp, smaller than the default icon size, whose content
 * description Remove photo is what accessibility services announce.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object AiDamageRemovePhotoIcon {
    @Composable
    operator fun invoke() {
        Icon(Icons.Default.Close, "Remove photo", modifier = Modifier.size(14.dp))
    }
}
