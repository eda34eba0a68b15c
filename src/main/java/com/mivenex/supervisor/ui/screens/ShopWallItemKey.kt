/*
 * Index-based key lookup that fetches the folder at an index, then applies the item-based key.
 */
package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.ShopWallFolder

private class ShopWallItemKey(
    private val key: (Any?) -> Any,
    private val items: List<ShopWallFolder>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
