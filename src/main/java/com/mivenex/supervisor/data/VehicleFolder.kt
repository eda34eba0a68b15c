/*
 * Groups a vehicle's identifying fields with its documents, photos and estimates into one folder
 * value.
 */
package com.mivenex.supervisor.data

data class VehicleFolder(
    val vehicleId: String,
    val label: String,
    val vin: String,
    val plate: String,
    val customerName: String,
    val documents: List<FolderDoc>,
    val photos: List<FolderPhoto>,
    val estimates: List<FolderEstimate>,
)
