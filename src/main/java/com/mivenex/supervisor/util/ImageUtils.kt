package com.mivenex.supervisor.util

import android.content.Context
import android.net.Uri
import com.mivenex.supervisor.ui.screens.bitmapToDataUri
import com.mivenex.supervisor.ui.screens.decodeScaledBitmap
import java.io.File

object ImageUtils {
    /** An empty file under cache/images (the FileProvider's path) for the camera to write. */
    fun createTempImageFile(context: Context): File {
        val dir = File(context.cacheDir, "images").apply { mkdirs() }
        return File.createTempFile("capture_", ".jpg", dir)
    }

    /** Reads the image, downscales its long edge and encodes it as a JPEG data URI; null if unreadable. */
    suspend fun uriToDataUri(context: Context, uri: Uri): String? =
        decodeScaledBitmap(context, uri)?.let { bitmapToDataUri(it) }
}
