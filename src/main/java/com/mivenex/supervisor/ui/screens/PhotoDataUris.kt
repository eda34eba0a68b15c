/*
 * Turns a copy of the photo list into data URI strings, one per bitmap, in list order.
 */
package com.mivenex.supervisor.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.snapshots.SnapshotStateList

private fun photoDataUris(photos: SnapshotStateList<Bitmap>): List<String> {
	return photos.toList().map {
		bitmapToDataUri(
			source = it
		)
	}
}
