/*
 * Runs the Estimates and AI Estimate modules end to end as a signed-in supervisor. Robolectric
 * shadows capture the intents the app launches, and the tests answer them with camera output,
 * picked images or permission results. Each test then reads the server's estimates array, whose
 * last element is the estimate just created or changed, and checks that the screen shows the same
 * values.
 */
package com.mivenex.supervisor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.text.NumberFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 14 and 15: estimates with their actions and AI drafts, and the AI Estimate module. */
@Config(qualifiers = "w411dp-h891dp")
class EstimatesJobsTest : AppTest() {
    /**
     * A getter rather than a stored value, so each read sees estimates appended after the test
     * began.
     */
    private val estimates get() = server.data.getJSONArray("estimates")

    /**
     * Filters the list by tapping the status chip with that label.
     */
    private fun filter(status: String) = rule.onNode(chip(status)).performClick()

    @Test
    fun estimatesFilterApproveAndMoveToTheShopFloor() {
        rule.signInAs(server, "sup1")
        rule.openModule("Estimates")
        // Waiting for a known total shows the list has loaded before the filter is applied.
        rule.waitForText("$1,234.50")
        filter("PENDING")
        // The Civic's estimate is not pending, so the PENDING filter hides it.
        rule.onNodeWithText("2019 Honda Civic").assertDoesNotExist()
        rule.onNodeWithText("2021 Ford F-150").performClick()
        rule.waitForText("Approve Estimate")
        rule.onNodeWithText("James Carter").assertExists()
        rule.onNodeWithText("Approve Estimate").performClick()
        rule.waitForText("Move to Shop Floor")
        // The server's status is checked after the Move button appears, so the approve call has
        // already come back.
        assertEquals("APPROVED", server.item("estimates", "e2").getString("status"))

        rule.onNodeWithText("Move to Shop Floor").performScrollTo().performClick()
        // Once moved, the F-150's estimate leaves the PENDING list, which is then empty.
        rule.waitForText("No estimates with status PENDING.")
        // The estimate's jobId names a new job that carries the estimate's vehicle, v2.
        val job = server.item("jobs", server.item("estimates", "e2").getString("jobId"))
        assertEquals("v2", job.getString("vehicleId"))
        rule.openModule("Shop Floor")
        // The new job shows on Shop Floor at its Teardown phase.
        rule.waitForText("Phase: Teardown")
    }

    @Test
    fun newEstimateDraftsFromCameraAndGalleryPhotos() {
        rule.signInAs(server, "sup1")
        rule.openModule("Estimates")
        rule.waitForText("New Estimate")
        // Matched in the unmerged tree, where the label is its own node.
        rule.onNodeWithText("New Estimate", useUnmergedTree = true).performClick()
        rule.waitForText("AI Estimate Draft")

        rule.onNodeWithText("Camera").performClick()
        // peek reads the launched camera intent without consuming it.
        val capture = shadowOf(rule.activity).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera writes its photo where the app asked, then reports success.
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        rule.activity.contentResolver.openOutputStream(output)!!.use { it.write(pngBytes()) }
        rule.activity.answerLastLaunch(Intent())
        rule.onNodeWithText("Gallery").performClick()
        // The gallery returns two more images, one of them 3000×2000, making three in all.
        rule.activity.answerLastLaunch(multiPickResult(rule.activity.pickedUris(pngBytes(), pngBytes(3000, 2000))))
        rule.waitForText("Generate AI Draft (3 photos)")
        // Removing one photo drops the count in the button's label from 3 to 2.
        rule.onAllNodesWithContentDescription("Remove")[0].performClick()
        rule.onNodeWithText("Notes (optional)").performTextInput("Rear quarter")
        rule.onNodeWithText("Generate AI Draft (2 photos)").performClick()
        rule.waitForText("AI draft created. It will appear in the estimates list.")

        // The draft has one line item per remaining photo.
        val draft = estimates.getJSONObject(estimates.length() - 1)
        assertEquals("DRAFT", draft.getString("status"))
        assertEquals(2, draft.getJSONArray("lineItems").length())
        rule.onNodeWithText("Back to estimates").performClick()
        filter("DRAFT")
        // The expected total is read from the server and formatted in US currency, so the check
        // follows whatever the draft's total is.
        rule.waitForText(NumberFormat.getCurrencyInstance(Locale.US).format(draft.getDouble("total")))
    }

    @Test
    fun aiEstimateModuleAsksForTheCameraAndShowsTheDraft() {
        rule.signInAs(server, "sup1")
        rule.openModule("AI Estimate")
        // Generate stays disabled until a photo and vehicle details are given.
        rule.onNode(hasText("Generate AI Estimate") and hasClickAction()).assertIsNotEnabled()

        rule.onNodeWithText(" Take Photo").performClick()
        // The system's permission dialog answers "deny".
        rule.activity.answerLastLaunch(Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.CAMERA))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        // The denied result leaves the app showing this message with no photo added.
        rule.waitForText("Camera permission denied")

        // With the permission granted, the next tap launches the camera directly, answered here
        // with a 640×480 bitmap in the "data" extra.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithText(" Take Photo").performClick()
        rule.activity.answerLastLaunch(Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)))
        rule.onNodeWithText(" Photo Library").performClick()
        // The second pick can't be read (its provider is gone).
        val unreadable = Uri.parse("content://media/external/images/media/999")
        // One readable pick and one unreadable one give the "1 of 2" message while the readable
        // photo is kept.
        rule.activity.answerLastLaunch(multiPickResult(rule.activity.pickedUris(pngBytes()) + unreadable))
        rule.waitForText("Could not load 1 of 2 picked photos")

        rule.onNodeWithText("Year").performTextInput("2022")
        rule.onNodeWithText("Make").performTextInput("Kia")
        rule.onNodeWithText("Model").performTextInput("Soul")
        // Tapping Customer and Insurance opens those sections so their fields can be filled.
        rule.onNodeWithText("Customer (optional)").performClick()
        rule.onNodeWithText("First name").performTextInput("Ada")
        rule.onNodeWithText("Insurance (optional)").performScrollTo().performClick()
        rule.onNodeWithText("Claim #").performScrollTo().performTextInput("CL-77")
        // With a photo, year, make and model entered, the button is now enabled.
        rule.onNode(hasText("Generate AI Estimate") and hasClickAction()).performScrollTo().assertIsEnabled().performClick()
        rule.waitForText("2 line items • DRAFT")

        val draft = estimates.getJSONObject(estimates.length() - 1)
        assertEquals("Ada", draft.getString("customerName"))
        assertEquals("CL-77", draft.getJSONObject("insurance").getString("claimNumber"))
        // The estimator name is not typed on this screen, yet the draft records it.
        assertEquals("Dana Reyes", draft.getString("estimatorName"))
        rule.onNodeWithText(draft.getString("estimateNumber")).assertExists()
        rule.onNodeWithText(NumberFormat.getCurrencyInstance(Locale.US).format(draft.getDouble("total"))).assertExists()
        // The summary names the vehicle from the typed year, make and model.
        rule.onNodeWithText("2 damage areas found on 2022 Kia Soul.").assertExists()

        // New Estimate clears the form: no photo remains, so the required-photo message shows, and
        // the typed year is gone.
        rule.onNodeWithText("New Estimate").performClick()
        rule.waitForText("At least one damage photo is required.")
        rule.onNodeWithText("2022").assertDoesNotExist()
    }
}
