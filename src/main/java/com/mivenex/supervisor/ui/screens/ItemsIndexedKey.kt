/*
 * Adapts an (index, item) key function to an index-only one by looking up the item.
 */
package com.mivenex.supervisor.ui.screens

class ItemsIndexedKey(
	private val key: (index: Int, item: Any?) -> Any,
	private val items: List<Any?>
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(index, items[index])
}
