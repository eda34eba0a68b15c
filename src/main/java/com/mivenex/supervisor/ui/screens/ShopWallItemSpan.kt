/*
 * Adapts an item-based span function to the index-based span callback a lazy grid uses, passing
 * the span scope through unchanged.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.mivenex.supervisor.data.ShopWallFolder

private class ShopWallItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<ShopWallFolder>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index past the list end throws.
        return span(scope, items[index])
    }
}
