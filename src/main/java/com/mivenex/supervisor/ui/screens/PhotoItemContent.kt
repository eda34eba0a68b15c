/*
 * Draws one lazy-list cell per photo: a cropped, rounded thumbnail with a red remove button in its
 * top-right corner. The cell reads its bitmap from items but removes from photos at the same
 * index, so both lists must keep the same order for the button to drop the photo that is shown.
 * The button is disabled while busy is true, and busy is Compose state, so the cell redraws when
 * it changes.
 */
package com.mivenex.supervisor.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.mivenex.supervisor.ui.theme.SpColors

class PhotoItemContent(
	private val items: List<Bitmap>,
	private val busy: MutableState<Boolean>,
	private val photos: SnapshotStateList<Bitmap>
) : @Composable (LazyItemScope, Int) -> Unit {
	@Composable
	override fun invoke(scope: LazyItemScope, index: Int) {
		val bmp = items[index]
		Box {
			// Crop fills the 110 dp square and trims the edges of photos that are not square;
			// index 0 is labelled "Damage photo 1".
			Image(
				bitmap = bmp.asImageBitmap(),
				contentDescription = "Damage photo " + (index + 1),
				modifier = Modifier.size(110.dp).clip(RoundedCornerShape(10.dp)),
				contentScale = ContentScale.Crop
			)
			// removeAt shifts every later photo down one index, and it throws if index is outside
			// photos.
			FilledIconButton(
				onClick = { photos.removeAt(index) },
				modifier = Modifier.align(Alignment.TopEnd).size(26.dp),
				enabled = !busy.value,
				colors = IconButtonDefaults.filledIconButtonColors(containerColor = SpColors.red, contentColor = Color.White),
				content = { Icon(Icons.Default.Close, contentDescription = "Remove") }
			)
		}
	}
}
