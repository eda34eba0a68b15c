/*
 * Drives the messages module against the stub server as sup1, one step after another: the
 * conversation list, one thread and a reply sent into it, a conversation started from the vehicle
 * picker, then the broadcast dialog. After each UI step it reads the stub's stored JSON to confirm
 * the write landed there. The steps must keep this order, because the later counts of
 * conversations depend on the ones the earlier steps created.
 */
package com.mivenex.supervisor

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 16: conversations, a new vehicle thread, sending, and the admin broadcast (default screen: its dialog has a text field). */
class MessagesJobsTest : AppTest() {
    /**
     * Gives the left edge, in root coordinates, of the node with this text, so two messages'
     * horizontal positions can be compared.
     */
    private fun left(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun conversationsThreadsSendingAndBroadcast() {
        rule.signInAs(server, "sup1")
        rule.openQuickLink("Messages")
        rule.waitForText("Thanks! Any idea when it will be ready?")
        // Matchers joined with and must all hold on one merged node, so one list row has to carry
        // the customer, the vehicle, the phase and an unread count of 1.
        rule.onNode(hasText("Maria Lopez") and hasText("2019 Honda Civic · 7ABC123") and hasText("Body Repair") and hasText("1"))
            .assertExists()

        rule.onNodeWithText("Maria Lopez").performClick()
        rule.waitForText("Your Civic is in body repair.")
        // The two seeded messages must sit at different horizontal positions, with the first one
        // further left.
        assertTrue(left("Thanks! Any idea when it will be ready?") < left("Your Civic is in body repair."))
        rule.onNodeWithContentDescription("Send").assertIsNotEnabled()
        rule.onNodeWithText("Message…").performTextInput("Ready on Friday.")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitForText("Ready on Friday.")
        // The placeholder is back after sending, so the input was cleared.
        rule.onNodeWithText("Message…").assertExists()
        val thread = server.item("conversations", "c1").getJSONArray("messages")
        assertEquals("Ready on Friday.", thread.getJSONObject(thread.length() - 1).getString("content"))
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        rule.waitForText("Messages")
        rule.onNodeWithContentDescription("New message").performClick()
        rule.waitForText("James Carter — 2021 Ford F-150 · 8XYZ789")
        rule.onNode(hasText("James Carter — 2021 Ford F-150 · 8XYZ789") and hasClickAction()).performClick()
        rule.waitForText("No messages in this conversation yet.")
        // The new conversation is stored second in the server's list and is tied to vehicle v2.
        assertEquals("v2", server.data.getJSONArray("conversations").getJSONObject(1).getString("vehicleId"))
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        rule.onNodeWithContentDescription("Broadcast to all customers").performClick()
        rule.onNodeWithText("Message").performTextInput("Shop closed Monday.")
        rule.onNodeWithText("Send to all").performClick()
        rule.waitForText("Sent to 3 vehicles")
        val conversations = server.data.getJSONArray("conversations")
        assertEquals(3, conversations.length())
        for (i in 0 until 3) {
            val messages = conversations.getJSONObject(i).getJSONArray("messages")
            assertEquals("Shop closed Monday.", messages.getJSONObject(messages.length() - 1).getString("content"))
        }
    }
}
