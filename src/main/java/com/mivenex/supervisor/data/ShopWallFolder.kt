/*
 * Flat vehicle folder summary carrying identifying fields, a document count and a release
 * timestamp.
 */
package com.mivenex.supervisor.data

data class ShopWallFolder(
    val vehicleId: String,
    val label: String,
    val vin: String,
    val plate: String,
    val customerName: String,
    val docCount: Int,
    val releasedAt: Long,
)
