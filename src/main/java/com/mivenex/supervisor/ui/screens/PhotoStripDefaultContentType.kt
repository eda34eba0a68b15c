/*
 * A content-type function that maps every item to null.
 */
package com.mivenex.supervisor.ui.screens

private object PhotoStripDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
