/*
 * Covers the shop floor, shop wall and activity feed against the stub server as sup1. The shop
 * wall test edits the stub's data before signing in, so the first load already sees the extra
 * before photos on the Civic's second phase and estimate e4 renamed to d1. The feed test marks
 * everything read, then checks every stored activity item on the server.
 */
package com.mivenex.supervisor

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Jobs 8, 9 and 10: shop floor, shop wall and the activity feed. */
@Config(qualifiers = "w411dp-h891dp")
class ShopFloorJobsTest : AppTest() {
    @Test
    fun shopFloorShowsEachJobsCurrentPhaseAndOpensItsApproval() {
        rule.signInAs(server, "sup1")
        rule.openModule("Shop Floor")
        rule.waitForText("Phase: Panel Replacement")
        rule.onNode(hasText("2019 Honda Civic") and hasText("Phase: Body Repair") and hasText("AWAITING APPROVAL") and hasText("Alex Kim"))
            .performClick()
        rule.waitForText("Pull the front bumper dent and align the hood gap.")
        rule.onNodeWithText("Approval Detail").assertExists()
    }

    @Test
    fun shopWallListsBothScopesAndAFolderShowsItsDocumentsPhotosAndEstimates() {
        // More photos than fit across the screen, and an estimate whose id is also a document's.
        val before = server.item("jobs", "j1").getJSONArray("phases").getJSONObject(1).getJSONArray("beforePhotoUris")
        for (n in 3..6) before.put("/photos/p2-before-$n.png")
        server.item("estimates", "e4").put("id", "d1")
        rule.signInAs(server, "sup1")
        rule.openModule("Shop Wall")
        rule.waitForText("2017 Toyota Camry")
        // The Tesla is absent under the default scope and shows only under Records (released).
        rule.onNodeWithText("2020 Tesla Model 3").assertDoesNotExist()
        rule.onNodeWithText("Records (released)").performClick()
        rule.waitForText("2020 Tesla Model 3")
        rule.onNodeWithText("On the floor").performClick()
        rule.waitForText("2017 Toyota Camry")

        rule.onNodeWithText("2017 Toyota Camry").performClick()
        rule.waitForText("No documents.")
        rule.onNodeWithText("‹ Back").performClick()
        rule.onNodeWithText("2019 Honda Civic").performClick()
        rule.waitForText("Insurance authorization")
        rule.onNodeWithText("Repair order").assertExists()
        rule.onNodeWithText("Insurance authorization").performClick()
        // The viewer shows Loading… first; once that text is gone, the dialog must be open with no
        // load error.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Loading…")).fetchSemanticsNodes().isEmpty() }
        rule.onNode(isDialog()).assertExists()
        rule.onNodeWithText("Could not load document.").assertDoesNotExist()
        // Espresso's back press closes the document dialog before the folder list is scrolled.
        Espresso.pressBack()

        // Scrolls the folder's list until the rejected estimate EST-1004 is composed, then checks
        // that the ESTIMATES heading is there.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("EST-1004 (REJECTED)"))
        rule.onNodeWithText("ESTIMATES").assertExists()
        // onLast picks the final before photo of that phase, which is off screen until
        // performScrollTo brings it into view; assertIsDisplayed confirms the scroll reached it.
        rule.onAllNodesWithContentDescription("Body Repair — before").onLast().performScrollTo().assertIsDisplayed().performClick()
        rule.onNode(isDialog()).assertExists()
        rule.onNodeWithText("Could not load image.").assertDoesNotExist()
    }

    @Test
    fun activityFeedMarksAllReadOnTheServerAndOpensAnItemsApproval() {
        rule.signInAs(server, "sup1")
        rule.onNodeWithText("Unread activity").performClick()
        rule.waitForText("2 unread")
        rule.onNodeWithText("Mark all read").performClick()
        rule.waitForText("All caught up")
        val activity = server.data.getJSONArray("activity")
        // Every activity item stored on the server must now be read, not only the two the feed
        // counted as unread.
        assertTrue((0 until activity.length()).all { activity.getJSONObject(it).getBoolean("isRead") })
        rule.onNode(hasText("2017 Toyota Camry") and hasText("Bumper Refinish — Casey Morgan")).performClick()
        rule.waitForText("Refinish the rear bumper, blend into the quarter panels.")
    }
}
