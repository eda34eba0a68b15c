/*
 * Covers the issue reports and vehicles modules against the stub server. The issue test clicks the
 * first Acknowledge button and the second Resolve button, then checks i1 and i2. It therefore
 * relies on the list showing i1 first and i2 second. The vehicle test types into the search field,
 * then checks the filtered list and one vehicle's detail fields.
 */
package com.mivenex.supervisor

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Jobs 12 and 13: issue reports and vehicles. */
@Config(qualifiers = "w411dp-h891dp")
class RecordsJobsTest : AppTest() {
    @Test
    fun acknowledgeAndResolveUpdateTheServerAndReload() {
        rule.signInAs(server, "qc1")
        rule.openModule("Issues")
        rule.waitForText("Replacement bumper cover arrived cracked.")
        rule.onNodeWithText("2019 Honda Civic — Alex Kim").assertExists()
        rule.onNodeWithText("PARTS DAMAGED").assertExists()

        rule.onAllNodes(hasText("Acknowledge") and hasClickAction())[0].performClick()
        rule.waitForText("ACKNOWLEDGED")
        assertEquals("ACKNOWLEDGED", server.item("issueReports", "i1").getString("status"))
        // Once the first issue is acknowledged, its Acknowledge button is still shown but is
        // disabled.
        rule.onAllNodes(hasText("Acknowledge") and hasClickAction())[0].assertIsNotEnabled()

        rule.onAllNodes(hasText("Resolve") and hasClickAction())[1].performClick()
        // Resolving removes i2 from the list, so the wait ends when its description is gone.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Lift arm pad worn on bay 3.")).fetchSemanticsNodes().isEmpty() }
        assertEquals("RESOLVED", server.item("issueReports", "i2").getString("status"))
    }

    @Test
    fun vehiclesFilterOnTheSearchAndOpenTheDetail() {
        rule.signInAs(server, "sup1")
        rule.openModule("Vehicles")
        rule.waitForText("2018 Subaru Outback")
        rule.onNodeWithText("Search vehicles").performTextReplacement("zzz")
        rule.waitForText("No vehicles match \"zzz\".")
        // The lower-case "priya" finds the Camry through its customer, Priya Shah, and hides the
        // Civic. So the search matches owner names regardless of case.
        rule.onNodeWithText("Search vehicles").performTextReplacement("priya")
        rule.waitForText("2017 Toyota Camry")
        rule.onNodeWithText("2019 Honda Civic").assertDoesNotExist()
        rule.onNodeWithText("2017 Toyota Camry").performClick()
        rule.waitForText("4T1BF1FK7HU345678")
        for (text in listOf("Year", "2017", "Make", "Toyota", "Model", "Camry", "Color", "Silver", "License plate", "5LMN456", "Customer", "Priya Shah")) {
            rule.onNodeWithText(text).assertExists()
        }
    }
}
