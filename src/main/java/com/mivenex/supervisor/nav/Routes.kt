/*
 * Route names used as navigation destinations and as the keys ModuleRegistry compares, by exact
 * string equality, in its access checks.
 */
package com.mivenex.supervisor.nav

object Routes {
    const val LOGIN = "login"
    const val DASHBOARD = "dashboard"
    const val SHOP_FLOOR = "shop_floor"
    const val SHOP_WALL = "shop_wall"
    const val APPROVALS = "approvals"
    const val ISSUES = "issues"
    const val VEHICLES = "vehicles"
    const val ESTIMATES = "estimates"
    const val MESSAGES = "messages"
    const val MESSAGE_THREAD = "message_thread"
    const val NOTIFICATIONS = "notifications"
    const val PROFILE = "profile"
    const val CHANGE_PASSWORD = "change_password"
    const val ACTIVITY_FEED = "activity_feed"

    /**
     * Apart from AI_DAMAGE_ESTIMATE, these routes have no entry in ModuleRegistry, and neither do
     * LOGIN, MESSAGE_THREAD, CHANGE_PASSWORD and ACTIVITY_FEED. isAuthorized therefore returns
     * false for all of them, whatever the permissions.
     */
    const val VEHICLE_DETAIL = "vehicle_detail"
    const val APPROVAL_DETAIL = "approval_detail"
    const val SHOP_WALL_DETAIL = "shop_wall_detail"
    const val ESTIMATE_DETAIL = "estimate_detail"
    const val AI_ESTIMATE = "ai_estimate"
    const val AI_DAMAGE_ESTIMATE = "ai_damage_estimate"
}
