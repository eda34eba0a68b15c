/*
 * Holds one signed-in employee's tokens, identity, role and permissions, with helpers for a
 * display name and permission checks.
 */
package com.mivenex.supervisor.auth

data class Session(
    val token: String,
    val refreshToken: String,
    val employeeId: String,
    val shopId: String,
    val role: String,
    val firstName: String,
    val lastName: String,
    val permissions: Set<String>,
    val mustChangePassword: Boolean
) {
    /**
     * Drops blank parts, so "Ana" plus a blank last name gives "Ana" with no trailing space.
     */
    val displayName: String get() = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")
    fun has(permission: String) = permissions.contains(permission)
    fun hasAny(vararg perms: String) = perms.any { permissions.contains(it) }
}
