/*
 * Suspends while fetching the shop wall folders for a scope from the repository.
 */
package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.data.ShopWallFolder

internal suspend fun loadShopWallFolders(scope: String): List<ShopWallFolder> {
    return Repository.getShopWallFolders(scope)
}
