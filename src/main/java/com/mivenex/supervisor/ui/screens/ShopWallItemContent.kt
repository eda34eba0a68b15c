/*
 * Composable grid item callback that draws the folder at an index and opens that folder's detail
 * route on click.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.mivenex.supervisor.data.ShopWallFolder

private class ShopWallItemContent(
    private val items: List<ShopWallFolder>,
    private val navController: NavHostController,
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val folder = items[index]
        FolderCard(folder) {
            // The route embeds vehicleId, so id 42 gives shop_wall_detail/42.
            navController.navigate("shop_wall_detail/${folder.vehicleId}")
        }
    }
}
