/*
 * Binds a photo click callback to one uri as a no-argument function.
 */
package com.mivenex.supervisor.ui.screens

private class PhotoStripClickAction(
    private val onPhotoClick: (String) -> Unit,
    private val uri: String
) : () -> Unit {
    override fun invoke() {
        onPhotoClick(uri)
    }
}
