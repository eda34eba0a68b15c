/*
 * Returns a phase through Repository with the trimmed reason and pops the back stack only if that
 * succeeds; a failure's message, or a fallback text, goes into the error state.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.mivenex.supervisor.data.Repository
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.returnPhaseAction(
    phaseId: String,
    navController: NavHostController,
    reasonState: MutableState<String>,
    actionErrorState: MutableState<String>,
    actionBusyState: MutableState<Boolean>
) {
    try {
        Repository.returnPhase(phaseId, reasonState.value.trim())
        navController.popBackStack()
    } catch (e: Exception) {
        actionErrorState.value = e.message ?: "Failed to return phase"
    } finally {
        // Cleared after every attempt, success or failure.
        actionBusyState.value = false
    }
}
