package com.mivenex.supervisor.ui.screens

import androidx.compose.runtime.MutableState

import com.mivenex.supervisor.data.Conversation
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.ScreenState
import kotlin.coroutines.cancellation.CancellationException

suspend fun broadcastMessage(
    content: String,
    employeeName: String,
    state: ScreenState<List<Conversation>>,
    statusMessage: MutableState<String?>,
) {
    try {
        val sentCount = Repository.broadcast(content, employeeName)
        // Plural depends on the count: 1 gives "Sent to 1 vehicle", while 0 or 3 give "vehicles".
        statusMessage.value = "Sent to $sentCount ${if (sentCount == 1) "vehicle" else "vehicles"}"
        // The list reloads only after the broadcast succeeds.
        state.refresh()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        statusMessage.value = e.message ?: "Broadcast failed"
    }
}
