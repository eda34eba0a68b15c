package com.mivenex.supervisor.ui.screens

import androidx.compose.runtime.MutableState
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.data.ShopWallFolder

private suspend fun loadShopWallFolders(scope: MutableState<String>): List<ShopWallFolder> {
    // Reads the state once, so the repository call sees a single snapshot of the scope.
    val shopWallScope = scope.value
    return Repository.getShopWallFolders(shopWallScope)
}
