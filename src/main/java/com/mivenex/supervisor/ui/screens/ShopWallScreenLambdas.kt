package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.mivenex.supervisor.ui.theme.SpColors

/**
 * Holds the non-capturing composable lambdas from `ShopWallScreen`.
 */
internal object ShopWallScreenLambdas {
    /**
     * This holds no list data, so the same instance is reused wherever the item is emitted.
     * bodySmall with slateDim keeps it visually secondary.
     */
    internal val noDocumentsNote: @Composable LazyItemScope.() -> Unit = {
        // Content of a lazy list `item` block.
        Text(
            text = "No documents.",
            style = MaterialTheme.typography.bodySmall,
            color = SpColors.slateDim,
        )
    }
}
