/*
 * Returns a content type per index, which is null whether or not the item is null.
 */
package com.mivenex.supervisor.ui.screens

class ItemsIndexedContentType(
	private val items: List<Any?>
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = items[index]?.let { null }
}
