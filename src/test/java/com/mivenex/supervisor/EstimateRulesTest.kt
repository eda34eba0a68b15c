/*
 * Checks the parsing and encoding rules behind the estimate and message screens by calling those
 * functions directly, plus one signed-in run as a financial-only user. The direct checks feed in
 * literal JSON and bitmaps and need no screen. The fixed 411×891 dp size applies to the UI test,
 * where rows must be on screen to be clicked.
 */
package com.mivenex.supervisor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.mivenex.supervisor.data.parseChatMessage
import com.mivenex.supervisor.ui.screens.bitmapToDataUri
import com.mivenex.supervisor.ui.screens.extractAnalysisSummary
import com.mivenex.supervisor.ui.screens.parseAiEstimateResponse
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The rules the estimate and message jobs rest on. */
@Config(qualifiers = "w411dp-h891dp")
class EstimateRulesTest : AppTest() {
    @Test
    fun aiResponseTotalComesFromTheEstimateThenTheDataAndSummaryFallsBackToRawJson() {
        // In the wrapped shape, data.estimate.grandTotal (99.5) wins over data.total (10).
        val wrapped = parseAiEstimateResponse("""{"data":{"estimate":{"grandTotal":99.5},"total":10,"estimateNumber":"EST-9",
            "lineItemCount":3,"analysis":{"severity":"moderate","summary":"Dented door","damageAreas":["x"]}}}""")
        assertEquals(99.5, wrapped.grandTotal, 0.0)
        assertEquals("EST-9", wrapped.estimateNumber)
        assertEquals(3, wrapped.lineItemCount)
        // The summary is the analysis summary, a blank line, then the severity.
        assertEquals("Dented door\n\nmoderate", wrapped.analysisSummary)

        // With no data wrapper and no estimate, the top-level total 12.25 is used and the number
        // falls back to "Estimate".
        val bare = parseAiEstimateResponse("""{"total":12.25,"analysis":{"findings":"none"}}""")
        assertEquals(12.25, bare.grandTotal, 0.0)
        assertEquals("Estimate", bare.estimateNumber)
        assertEquals("", bare.analysisSummary)
        // An analysis with no summary text gives an empty summary, but the raw JSON is kept; the
        // space after the colon shows it is stored indented, not compact.
        assertTrue(bare.analysisJson.contains("\"findings\": \"none\""))

        // Only non-empty strings become bullets: from ["dent", "", 3, "scratch"] the empty string
        // and the number 3 are dropped.
        assertEquals("• dent\n• scratch", extractAnalysisSummary(JSONObject("""{"notes":["dent","",3,"scratch"]}""")))
    }

    @Test
    fun photosAreDownscaledToALongEdgeOf1280() {
        // Strips the data URI prefix and decodes the JPEG, so the test measures the image that is
        // actually sent.
        fun decoded(source: Bitmap): Bitmap {
            val bytes = Base64.decode(bitmapToDataUri(source).substringAfter("data:image/jpeg;base64,"), Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        // 4000×3000 scales by 1280/4000 = 0.32, and 3000 × 0.32 = 960.
        val big = decoded(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888))
        assertEquals(1280 to 960, big.width to big.height)
        // An image already under 1280 is left at its own size, not enlarged.
        val small = decoded(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888))
        assertEquals(800 to 600, small.width to small.height)
    }

    @Test
    fun chatDirectionComesFromTheFlagElseInboundOrCustomer() {
        // direction is compared ignoring case, and a sender of "Customer" also counts as inbound.
        assertTrue(parseChatMessage(JSONObject("""{"direction":"inbound"}""")).fromCustomer)
        assertTrue(parseChatMessage(JSONObject("""{"sender":"Customer"}""")).fromCustomer)
        assertFalse(parseChatMessage(JSONObject("""{"direction":"OUTBOUND"}""")).fromCustomer)
        // An explicit fromCustomer flag overrides the direction.
        assertFalse(parseChatMessage(JSONObject("""{"direction":"INBOUND","fromCustomer":false}""")).fromCustomer)
    }

    @Test
    fun financialOnlyUsersApproveOrRejectButCannotDraftOrMove() {
        // The checks cover what fin1 sees: the list loads, New Estimate is absent, and an approved
        // estimate's detail has an ACTIONS section but neither Move to Shop Floor nor Approve
        // Estimate.
        rule.signInAs(server, "fin1")
        rule.openModule("Estimates")
        rule.waitForText("$2,310.75")
        rule.onNodeWithText("New Estimate").assertDoesNotExist()
        rule.onNode(chip("APPROVED")).performClick()
        rule.onNodeWithText("2018 Subaru Outback").performClick()
        rule.waitForText("Nora Kim")
        rule.onNodeWithText("ACTIONS").assertExists()
        rule.onNodeWithText("Move to Shop Floor").assertDoesNotExist()
        rule.onNodeWithText("Approve Estimate").assertDoesNotExist()
    }
}
