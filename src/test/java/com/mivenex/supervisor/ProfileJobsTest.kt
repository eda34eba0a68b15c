/*
 * Covers two flows against the stub server: a QC user opening an unread notification, and a
 * supervisor's profile from its identity fields through a preference toggle, the change-password
 * sheet and logout. Each server-side effect is confirmed by polling the stub's stored JSON with
 * waitUntil, not by the screen alone.
 */
package com.mivenex.supervisor

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.mivenex.supervisor.auth.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Jobs 17 and 18: notifications and the profile. */
@Config(qualifiers = "w411dp-h891dp")
class ProfileJobsTest : AppTest() {
    @Test
    fun tappingAnUnreadNotificationMarksItReadOnTheServer() {
        rule.signInAs(server, "qc1")
        rule.openModule("Notifications")
        rule.waitForText("Body Repair on the 2019 Honda Civic is ready for review.")
        rule.onNodeWithContentDescription("Unread").assertExists()
        rule.onNodeWithText("Phase awaiting approval").performClick()
        // Tapping the notification must set n1's isRead on the server, and after that the Unread
        // marker must be gone from the screen.
        rule.waitUntil(10_000) { server.item("notifications", "n1").getBoolean("isRead") }
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasContentDescription("Unread")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun profileShowsIdentitySavesPreferencesOpensChangePasswordAndLogsOut() {
        rule.signInAs(server, "sup1")
        rule.openProfile()
        rule.waitForText("Other status changes")
        val texts = rule.screenTexts()
        assertTrue(texts.containsAll(listOf("Dana Reyes", "SUPERVISOR", "IDENTITY", "Employee ID", "E-100", "Shop ID", "S-1")))
        val permissions = texts.filter { it.startsWith("TAB_") || it == "QC_WORK" }
        // The permission labels must appear already in sorted order, and exactly six of them must
        // be shown.
        assertEquals(permissions.sorted(), permissions)
        assertEquals(6, permissions.size)

        // The third toggle on the screen starts off; turning it on must set
        // preferences.statusChange to true on the server.
        rule.onAllNodes(isToggleable())[2].performScrollTo().assertIsOff().performClick()
        rule.waitUntil(10_000) { server.data.getJSONObject("preferences").getBoolean("statusChange") }

        rule.onNodeWithText("Change Password").performScrollTo().performClick()
        rule.waitForText("Current password")
        rule.onNodeWithContentDescription("Close").performClick()
        rule.waitForText("IDENTITY")

        rule.logout()
        assertNull(SessionManager(ApplicationProvider.getApplicationContext()).loadSession())
    }
}
