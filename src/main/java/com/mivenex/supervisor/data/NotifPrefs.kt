/*
 * Holds three independent boolean switches for notification preferences.
 */
package com.mivenex.supervisor.data

data class NotifPrefs(
    val phaseChange: Boolean,
    val partsReceived: Boolean,
    val statusChange: Boolean,
)
