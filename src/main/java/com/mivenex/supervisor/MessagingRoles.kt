package com.mivenex.supervisor

/** Roles that implicitly see the customer-messaging tab and can broadcast. */
internal val MESSAGING_ADMIN_ROLES = setOf("OWNER", "MANAGER", "ADMIN", "SUPERVISOR")
