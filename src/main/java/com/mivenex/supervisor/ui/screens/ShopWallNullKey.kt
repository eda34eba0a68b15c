/*
 * Key function that returns null for every item it gets.
 */
package com.mivenex.supervisor.ui.screens

private object ShopWallNullKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
