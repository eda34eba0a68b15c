/*
 * Fetches one phase's detail from Repository by id and returns it unchanged.
 */
package com.mivenex.supervisor.ui.screens

import com.mivenex.supervisor.data.PhaseDetail
import com.mivenex.supervisor.data.Repository

internal suspend fun loadPhaseDetail(phaseId: String): PhaseDetail {
    return Repository.getPhaseDetail(phaseId)
}
