/*
 * Holds the fixed list of navigation modules and decides, from a caller's permission strings,
 * which modules are shown and which routes may be opened. visibleModules filters the list, and
 * isAuthorized is built on it, so the two always agree. No state changes after initialization, and
 * the permission set is passed in on every call.
 */
package com.mivenex.supervisor.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Garage
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReportProblem

object ModuleRegistry {

    /**
     * visibleModules keeps this order because filter preserves it. Modules with an empty
     * permission list are shown to every caller, even one with no permissions. Shop Floor and Shop
     * Wall share the same requirements, so they always appear or disappear together.
     */
    val modules: List<AppModule> = listOf(
        AppModule(Routes.DASHBOARD, "Dashboard", Icons.Filled.Dashboard, emptyList()),
        AppModule(
            Routes.SHOP_FLOOR, "Shop Floor", Icons.Filled.Garage,
            listOf(Permissions.TAB_VEHICLE_STATUS, Permissions.TAB_ASSIGN, Permissions.QC_WORK)
        ),
        AppModule(
            Routes.SHOP_WALL, "Shop Wall", Icons.Filled.Folder,
            listOf(Permissions.TAB_VEHICLE_STATUS, Permissions.TAB_ASSIGN, Permissions.QC_WORK)
        ),
        AppModule(
            Routes.APPROVALS, "Approvals", Icons.Filled.CheckCircle,
            listOf(Permissions.QC_WORK, Permissions.TAB_ASSIGN)
        ),
        AppModule(
            Routes.ISSUES, "Issues", Icons.Filled.ReportProblem,
            listOf(
                Permissions.TAB_VEHICLE_STATUS,
                Permissions.QC_WORK,
                Permissions.TAB_ASSIGN,
            )
        ),
        AppModule(
            Routes.VEHICLES, "Vehicles", Icons.Filled.DirectionsCar,
            listOf(Permissions.TAB_VEHICLE_STATUS)
        ),
        AppModule(
            Routes.ESTIMATES, "Estimates", Icons.AutoMirrored.Filled.Assignment,
            listOf(Permissions.TAB_ESTIMATES, Permissions.TAB_FINANCIAL)
        ),
        AppModule(
            Routes.AI_DAMAGE_ESTIMATE, "AI Estimate", Icons.Filled.AutoAwesome,
            listOf(Permissions.TAB_ESTIMATES, Permissions.TAB_FINANCIAL)
        ),
        AppModule(
            Routes.MESSAGES, "Messages", Icons.AutoMirrored.Filled.Message,
            listOf(Permissions.TAB_CUSTOMER_MESSAGING)
        ),
        AppModule(Routes.NOTIFICATIONS, "Notifications", Icons.Filled.Notifications, emptyList()),
        AppModule(Routes.PROFILE, "Profile", Icons.Filled.Person, emptyList())
    )

    /**
     * A module needs any one of its listed permissions, not all of them, and strings must match
     * exactly. Example: with {TAB_FINANCIAL}, the result is Dashboard, Estimates, AI Estimate,
     * Notifications and Profile, and Vehicles is hidden. An empty set yields only Dashboard,
     * Notifications and Profile.
     */
    fun visibleModules(permissions: Set<String>): List<AppModule> =
        modules.filter { module ->
            module.requiredPermissions.isEmpty() ||
                module.requiredPermissions.any { permissions.contains(it) }
        }

    /** A route is authorized when its module is visible for the given permissions. */
    fun isAuthorized(route: String, permissions: Set<String>): Boolean =
        visibleModules(permissions).any { it.route == route }
}
