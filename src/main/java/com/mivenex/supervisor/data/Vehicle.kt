/*
 * Describes a vehicle, deriving a display label and a case-insensitive text search over its
 * fields.
 */
package com.mivenex.supervisor.data

data class Vehicle(
    val id: String,
    val year: String,
    val make: String,
    val model: String,
    val plate: String,
    val vin: String,
    val color: String,
    val customerName: String,
) {
    /**
     * Blank parts are dropped, so year "", make "Ford", model "Focus" gives "Ford Focus".
     */
    val label: String
        get() = listOf(year, make, model)
            .filter(String::isNotBlank)
            .joinToString(" ")

    fun matches(query: String): Boolean {
        // A blank query matches every vehicle.
        if (query.isBlank()) return true
        val normalized = query.trim().lowercase()
        // Substring match on trimmed lowercase text; id is not searched.
        return listOf(year, make, model, plate, vin, color, customerName)
            .any { it.lowercase().contains(normalized) }
    }
}
