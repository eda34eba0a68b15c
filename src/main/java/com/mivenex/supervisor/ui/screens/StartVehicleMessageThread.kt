package com.mivenex.supervisor.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.mivenex.supervisor.data.MessageableVehicle
import com.mivenex.supervisor.data.Repository
import kotlin.coroutines.cancellation.CancellationException

suspend fun startVehicleMessageThread(
    vehicle: MessageableVehicle,
    navController: NavHostController,
    statusMessage: MutableState<String?>,
) {
    try {
        val conversation = Repository.startVehicleThread(vehicle.vehicleId)
        // Navigates only with a non-blank id; otherwise the screen stays as it is.
        if (conversation.id.isNotBlank()) {
            navController.navigate("message_thread/${conversation.id}")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // An exception without a message gets fallback text.
        statusMessage.value = e.message ?: "Failed to start thread"
    }
}
