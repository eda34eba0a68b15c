/*
 * Exercises the app shell and the dashboard against the stub server. The drawer is read as every
 * node with the Tab role, in screen order. The list checked for qc1 therefore fixes both which
 * modules appear and their order. The badge test adds an activity item straight into the stub's
 * data and advances the main looper, then waits for the count to go from 2 to 3.
 */
package com.mivenex.supervisor

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Jobs 6 and 7: the app shell (drawer, top bar, realtime badge) and the dashboard. */
@Config(qualifiers = "w411dp-h891dp")
class ShellJobsTest : AppTest() {
    /**
     * Joins each Tab node's text parts into one string; the non-null assertion fails the test on a
     * tab with no text.
     */
    private fun drawerItems() = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        .fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.Text)!!.joinToString() }

    /**
     * Matches the feed button only when it also carries the given count as text.
     */
    private fun badge(count: String) = hasContentDescription("Open activity feed") and hasText(count)

    @Test
    fun drawerListsPermittedModulesTopBarNavigatesAndTheBadgeFollowsThePoll() {
        rule.signInAs(server, "qc1")
        assertEquals(
            listOf("Dashboard", "Shop Floor", "Shop Wall", "Approvals", "Issues", "Notifications", "Profile"),
            drawerItems(),
        )
        rule.waitUntil(10_000) { rule.onAllNodes(badge("2")).fetchSemanticsNodes().isNotEmpty() }

        rule.openModule("Shop Wall")
        rule.waitForText("On the floor")
        rule.onNodeWithContentDescription("Search vehicles").performClick()
        rule.waitForText("Search vehicles")
        rule.onNodeWithContentDescription("Open activity feed").performClick()
        rule.waitForText("Activity Feed")
        rule.onNodeWithContentDescription("Menu").assertDoesNotExist()

        server.data.getJSONArray("activity").put(
            JSONObject().put("id", "a9").put("jobId", "j2").put("phaseId", "p5").put("activityType", "PART_RECEIVED")
                .put("technicianName", "Jordan Lee").put("isRead", false).put("createdAt", "2026-12-17T09:00:00Z"),
        )
        // Advances the Robolectric main looper's clock by ten seconds and runs the tasks due by
        // then, so delayed or repeating work can fire without real waiting.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        rule.waitUntil(10_000) { rule.onAllNodes(badge("3")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun dashboardCountsTheServersDataAndEachCardOpensItsModule() {
        rule.signInAs(server, "sup1")
        rule.onNodeWithText("Welcome, Dana").assertExists()
        for ((count, label) in listOf("3" to "Vehicles on floor", "2" to "Awaiting approval", "2" to "Open issues", "2" to "Unread activity")) {
            rule.onNode(hasText(count) and hasText(label)).assertExists()
        }
        rule.onNode(hasText("Awaiting approval") and hasText("2")).performClick()
        rule.waitForText("Technician: Alex Kim")
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("QUICK LINKS")
        // Excluding the Tab role separates the dashboard's Messages quick link from the drawer
        // entry of the same name.
        rule.onNode(hasText("Messages") and hasClickAction() and !SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performScrollTo().performClick()
        rule.waitForText("Maria Lopez")
    }
}
