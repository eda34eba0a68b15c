/*
 * Permission names as plain strings, matched exactly and case-sensitively against the permission
 * set passed to ModuleRegistry.
 */
package com.mivenex.supervisor.nav

object Permissions {
    const val TAB_VEHICLE_STATUS = "TAB_VEHICLE_STATUS"
    const val TAB_ASSIGN = "TAB_ASSIGN"
    const val QC_WORK = "QC_WORK"
    const val TAB_FINANCIAL = "TAB_FINANCIAL"
    const val TAB_CONFIG = "TAB_CONFIG"
    const val TAB_CUSTOMER_MESSAGING = "TAB_CUSTOMER_MESSAGING"
    const val TAB_ESTIMATES = "TAB_ESTIMATES"
}
