/*
 * Holds one phase's status, technician, vehicle label, notes and separate before and after photo
 * URI lists.
 */
package com.mivenex.supervisor.data

data class PhaseDetail(
    val id: String,
    val name: String,
    val status: String,
    val technicianName: String,
    val vehicleLabel: String,
    val notes: String,
    val instructions: String,
    val beforePhotoUris: List<String>,
    val afterPhotoUris: List<String>,
)
