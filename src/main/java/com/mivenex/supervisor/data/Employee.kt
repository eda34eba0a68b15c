/*
 * Immutable record of one employee's id, name and role.
 */
package com.mivenex.supervisor.data

data class Employee(val id: String, val name: String, val role: String)
