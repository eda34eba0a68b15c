package com.mivenex.supervisor.ui.screens

import androidx.navigation.NavHostController

import com.mivenex.supervisor.data.Conversation

internal fun openThreadAction(convo: Conversation, navController: NavHostController): (() -> Unit) = {
    if (convo.id.isNotBlank()) {
        navController.navigate("message_thread/${convo.id}")
    }
}
