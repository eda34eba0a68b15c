/*
 * Approves a phase through Repository and pops the back stack only if that succeeds; otherwise the
 * exception message, or a fallback text, goes into the error state.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.mivenex.supervisor.data.Repository
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.approvePhaseAction(
    phaseId: String,
    navController: NavHostController,
    notesState: MutableState<String>,
    actionErrorState: MutableState<String>,
    actionBusyState: MutableState<Boolean>
) {
    try {
        val notes = notesState.value
        // Blank or whitespace-only notes are sent as null.
        Repository.approvePhase(phaseId, notes.ifBlank { null })
        navController.popBackStack()
    } catch (e: Exception) {
        actionErrorState.value = e.message ?: "Failed to approve phase"
    } finally {
        // Cleared after every attempt, success or failure.
        actionBusyState.value = false
    }
}
