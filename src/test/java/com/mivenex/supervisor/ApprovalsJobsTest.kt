/*
 * Drives the approvals flow through the app's screens, using the rule and server inherited from
 * AppTest. Each test signs in, opens a phase's detail screen, acts through a dialog, then checks
 * both what the screen shows and the job JSON the server holds. The second test runs in sequence:
 * it returns one phase, then alters the server's data behind the app so a later approve is
 * refused.
 */
package com.mivenex.supervisor

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 11: approvals list, phase detail, approve with a note, return with a reason, server errors. */
class ApprovalsJobsTest : AppTest() {
    /**
     * The detail screen's own Approve and Return buttons carry the same text, so matching only
     * clickable nodes inside a dialog keeps the lookup to a single node.
     */
    private fun dialogButton(text: String) = rule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

    /**
     * Waiting for the name before clicking and for "Approve" afterwards keeps the next step from
     * running before the list or detail has loaded.
     */
    private fun openPhase(name: String) {
        rule.openQuickLink("Approvals")
        rule.waitForText(name)
        rule.onNodeWithText(name).performClick()
        rule.waitForText("Approve")
    }

    @Test
    fun approvingWithANoteApprovesOnTheServerAndLeavesTheList() {
        rule.signInAs(server, "sup1")
        openPhase("Body Repair")
        // Each text must appear on the detail screen; onNodeWithText fails if a text matches no
        // node or several.
        for (text in listOf("2019 Honda Civic", "Alex Kim", "Dent pulled, filler sanded, gaps within 3 mm.",
                "Front bumper cover · HB-2231", "Clip set · CL-10 ×12", "Back-ordered 2 days", "BEFORE PHOTOS", "AFTER PHOTOS")) {
            rule.onNodeWithText(text).assertExists()
        }
        // The buttons sit below the detail content, so each click scrolls them into view first.
        rule.onNodeWithText("Approve").performScrollTo().performClick()
        rule.onNodeWithText("Approval notes (optional)").performTextInput("Clean work")
        dialogButton("Approve").performClick()
        // "Bumper Refinish" showing means the list is back, and "Body Repair" being gone means the
        // approved phase left it.
        rule.waitForText("Bumper Refinish")
        rule.onNodeWithText("Body Repair").assertDoesNotExist()
        // The approved phase is the second phase of the first job in the server's data; the note
        // is stored exactly as typed.
        val phase = server.data.getJSONArray("jobs").getJSONObject(0).getJSONArray("phases").getJSONObject(1)
        assertEquals("APPROVED", phase.getString("status"))
        assertEquals("Clean work", phase.getString("approvalNotes"))
    }

    @Test
    fun returningNeedsAReasonAndAServerErrorKeepsTheButtonsUsable() {
        rule.signInAs(server, "sup1")
        openPhase("Bumper Refinish")
        rule.onNodeWithText("Return").performScrollTo().performClick()
        // The dialog's Return stays disabled until a reason has been entered.
        dialogButton("Return").assertIsNotEnabled()
        rule.onNodeWithText("Reason (required)").performTextInput("Orange peel on the left side")
        dialogButton("Return").performClick()
        rule.waitForText("Body Repair")
        rule.onNodeWithText("Bumper Refinish").assertDoesNotExist()
        // A returned phase goes back to IN_PROGRESS with the typed reason stored beside it.
        val phase = server.item("jobs", "j3").getJSONArray("phases").getJSONObject(0)
        assertEquals("IN_PROGRESS", phase.getString("status"))
        assertEquals("Orange peel on the left side", phase.getString("returnReason"))

        // Another supervisor approves Body Repair meanwhile: this approve fails with the server's message.
        openPhaseFromShopFloor()
        // The server's data is changed after the detail has loaded, so the app still offers
        // Approve while the server refuses it.
        server.item("jobs", "j1").getJSONArray("phases").getJSONObject(1).put("status", "APPROVED")
        rule.onNodeWithText("Approve").performScrollTo().performClick()
        dialogButton("Approve").performClick()
        // The server's message is shown on screen, and both buttons are usable again after the
        // failure.
        rule.waitForText("Phase is not awaiting approval")
        rule.onNodeWithText("Approve").assertIsEnabled()
        rule.onNodeWithText("Return").assertIsEnabled()
    }

    /**
     * After a back press the test waits for QUICK LINKS before opening Shop Floor, whose "Phase:
     * Body Repair" entry leads to the same phase detail.
     */
    private fun openPhaseFromShopFloor() {
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("QUICK LINKS")
        rule.openQuickLink("Shop Floor")
        rule.waitForText("Phase: Body Repair")
        rule.onNodeWithText("Phase: Body Repair").performClick()
        rule.waitForText("Approve")
    }
}
