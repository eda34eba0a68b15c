/*
 * Decodes each picked image URI with decodeScaledBitmap and adds the ones that decode to the
 * shared photo list in a single batch.
 */
package com.mivenex.supervisor.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private suspend fun loadGalleryPhotos(
	uris: List<Uri>,
	photos: SnapshotStateList<Bitmap>,
	context: Context,
	error: MutableState<String>
) {
	val loaded = ArrayList<Bitmap>()
	for (uri in uris) {
		val bmp = decodeScaledBitmap(context, uri)
		if (bmp != null) {
			loaded.add(bmp)
		}
	}
	photos.addAll(loaded)
	// For example, three URIs with one failed decode give 2 < 3, so the error is set; otherwise
	// error is left unchanged.
	if (loaded.size < uris.size) {
		error.value = "Some photos could not be loaded"
	}
}
