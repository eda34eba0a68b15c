/*
 * Immutable record of one vehicle part's identity, part number, quantity, status and notes.
 */
package com.mivenex.supervisor.data

data class VehiclePart(
    val id: String,
    val name: String,
    val number: String,
    val quantity: Int,
    val status: String,
    val notes: String
)
