/*
 * Returns Repository's list of vehicle parts for the given phase id, unchanged.
 */
package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.data.VehiclePart

internal suspend fun loadVehicleParts(phaseId: String): List<VehiclePart> {
    return Repository.getVehicleParts(phaseId)
}
