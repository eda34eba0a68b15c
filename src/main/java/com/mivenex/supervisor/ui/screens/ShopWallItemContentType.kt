/*
 * Turns an item-based content-type function into an index-based one by looking up folders by
 * position.
 */
package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.ShopWallFolder

private class ShopWallItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<ShopWallFolder>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
