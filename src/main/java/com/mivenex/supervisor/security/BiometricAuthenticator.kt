/*
 * Wraps androidx.biometric in two steps: canAuthenticate asks BiometricManager whether a strong
 * biometric is enrolled and usable, and authenticate shows the system prompt for that same
 * authenticator set. The outcome comes back through the caller's two callbacks on the activity's
 * main executor.
 */
package com.mivenex.supervisor.security

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** Fingerprint (or other strong biometric) check through androidx.biometric. */
object BiometricAuthenticator {
    /**
     * Shared by the check and the prompt, so a true from canAuthenticate matches what the prompt
     * will accept.
     */
    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_STRONG

    fun canAuthenticate(activity: FragmentActivity): Boolean =
        BiometricManager.from(activity).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

    /** Shows the system prompt; onFailure gets the prompt's error message (cancel included). */
    fun authenticate(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
            // onAuthenticationFailed is not overridden, so a rejected finger keeps the prompt open
            // for another try and only terminal errors reach onFailure, the "Use password" button
            // among them.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onFailure(errString.toString())
        }
        // A negative button is required when the allowed authenticators exclude device credential.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setNegativeButtonText("Use password")
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(info)
    }
}
