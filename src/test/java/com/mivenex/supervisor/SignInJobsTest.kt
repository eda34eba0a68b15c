/*
 * Sign-in flows against the stub server, each starting from the login screen. They cover a wrong
 * then a right password, an unreachable server URL, the fingerprint offer once credentials are
 * stored, a forced password change for a flagged user, and a voluntary change from the profile.
 * The password checks read the stub's user records through user() to confirm the server holds the
 * new password.
 */
package com.mivenex.supervisor

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.mivenex.supervisor.auth.SessionManager
import com.mivenex.supervisor.security.BiometricCredentialsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/** Jobs 1-4 and 19: sign-in, server URL, fingerprint offer, forced and voluntary password change. */
@Config(qualifiers = "w411dp-h891dp")
class SignInJobsTest : AppTest() {
    /**
     * Looks up a user record by its userId field instead of by id.
     */
    private fun user(id: String) = server.item("users", id, key = "userId")

    @Test
    fun signInShowsTheDashboardAndAWrongPasswordShowsTheServersMessage() {
        rule.signIn(server.baseUrl, "sup1", "wrong")
        // The error shown is the server's own message, and the form stays on screen for another
        // try.
        rule.waitForText("Invalid user ID or password")
        rule.onNodeWithText("Sign In").assertExists()

        // Replacing only the password reuses the user ID and server URL already in the form.
        rule.onNodeWithText("Password").performTextReplacement("Super#2026")
        rule.onNodeWithText("Sign In").performClick()
        rule.waitForText("Welcome, Dana")
    }

    @Test
    fun serverUrlFieldIsWhatSignInCallsAndIsKeptAfterLogout() {
        // Sign-in against this unreachable address must fail with an error that contains the
        // address.
        rule.signIn("http://127.0.0.1:1", "sup1", "Super#2026")
        rule.waitForText("127.0.0.1:1", substring = true)
        rule.onNodeWithText("Sign In").assertExists()

        rule.onNodeWithText("Server URL").performTextReplacement(server.baseUrl)
        rule.onNodeWithText("Sign In").performClick()
        rule.waitForText("Welcome, Dana")

        rule.logout()
        // After logout the stored server URL is still the stub's, and the settings panel shows it
        // again.
        assertEquals(server.baseUrl, SessionManager(ApplicationProvider.getApplicationContext()).getBaseUrl())
        rule.onNodeWithText("Server settings").performClick()
        rule.onNodeWithText(server.baseUrl).assertExists()
    }

    @Test
    fun aPasswordSignInStoresCredentialsAndOffersFingerprintSignIn() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Robolectric's biometric shadow reports a strong biometric as available, so the app sees
        // fingerprint sign-in as possible on this device.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        // No fingerprint option shows before a password sign-in has stored credentials.
        rule.onNodeWithText("Use fingerprint to sign in").assertDoesNotExist()
        rule.signIn(server.baseUrl, "sup1", "Super#2026")
        rule.waitForText("Welcome, Dana")
        // A successful password sign-in stores the user ID and password for later fingerprint use.
        assertEquals(BiometricCredentialsStore.Credentials("sup1", "Super#2026"), BiometricCredentialsStore.load(context))

        rule.logout()
        rule.waitForText("Use fingerprint to sign in")
    }

    @Test
    fun aFlaggedUserMustChangeThePasswordFirstOrSignOut() {
        rule.signIn(server.baseUrl, "new1", "TempPass1")
        rule.waitForText("Set a new password")
        // Signing out from the forced-change screen returns to login without changing the
        // password.
        rule.onNodeWithText("Sign out").performClick()
        rule.waitForText("Sign In")

        rule.signIn(server.baseUrl, "new1", "TempPass1")
        rule.waitForText("Set a new password")
        rule.onNodeWithText("Current password").performTextInput("TempPass1")
        rule.onNodeWithText("New password").performTextInput("short")
        // A new password under 8 characters shows the length hint and keeps Update Password
        // disabled; a mismatched confirmation does the same.
        rule.onNodeWithText("Must be at least 8 characters").assertExists()
        rule.onNodeWithText("Update Password").assertIsNotEnabled()
        rule.onNodeWithText("New password").performTextReplacement("LongEnough#1")
        rule.onNodeWithText("Confirm new password").performTextInput("LongEnough#2")
        rule.onNodeWithText("Passwords do not match").assertExists()
        rule.onNodeWithText("Update Password").assertIsNotEnabled()
        rule.onNodeWithText("Confirm new password").performTextReplacement("LongEnough#1")
        rule.onNodeWithText("Update Password").performClick()
        rule.waitForText("Welcome, Lee")
        // The server now holds the new password and has cleared the user's flag.
        assertEquals("LongEnough#1", user("new1").getString("password"))
        assertFalse(user("new1").getBoolean("mustChangePassword"))
    }

    @Test
    fun changePasswordFromTheProfileMakesTheServerTakeTheNewPasswordOnly() {
        rule.signIn(server.baseUrl, "qc1", "Quality#2026")
        rule.waitForText("Welcome, Sam")
        rule.openProfile()
        rule.onNodeWithText("Change Password").performScrollTo().performClick()
        rule.onNodeWithText("Current password").performTextInput("Quality#2026")
        rule.onNodeWithText("New password").performTextInput("Quality#2027")
        rule.onNodeWithText("Confirm new password").performTextInput("Quality#2027")
        rule.onNodeWithText("Update Password").performClick()
        rule.waitForText("IDENTITY")
        assertEquals("Quality#2027", user("qc1").getString("password"))
        // QC_WORK is on the profile again after the change, so the session stayed signed in with
        // its permissions.
        assertTrue(rule.screenTexts().contains("QC_WORK"))
    }
}
