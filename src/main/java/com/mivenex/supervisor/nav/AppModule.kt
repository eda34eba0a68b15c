/*
 * Describes one navigable screen: its route, label, icon and the permissions that unlock it.
 */
package com.mivenex.supervisor.nav

import androidx.compose.ui.graphics.vector.ImageVector

data class AppModule(
    val route: String,
    val label: String,
    val icon: ImageVector,
    val requiredPermissions: List<String>
)
