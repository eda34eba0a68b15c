/*
 * Immutable value linking a vehicle and its customer's contact details to a conversation
 * identifier.
 */
package com.mivenex.supervisor.data

data class MessageableVehicle(
    val vehicleId: String,
    val vehicleInfo: String,
    val customerName: String,
    val customerPhone: String,
    val currentStage: String,
    val conversationId: String
)
