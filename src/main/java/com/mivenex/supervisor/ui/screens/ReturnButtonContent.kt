/*
 * Draws the Return button's label, which is blue once the reason holds non-blank text and dim
 * otherwise.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.mivenex.supervisor.ui.theme.SpColors

@Composable
private fun RowScope.ReturnButtonContent(reasonState: MutableState<String>) {
    Text(
        "Return",
        color = if (reasonState.value.isNotBlank()) SpColors.blue else SpColors.slateDim
    )
}
