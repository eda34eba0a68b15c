/*
 * Keeps the three password fields in local Compose state and derives two validity flags from them
 * on every recomposition. The update button is enabled only when the current password is
 * non-empty, the new one has at least eight characters and the confirmation matches. Pressing it
 * sets loading, which disables every field and button, and calls Repository.changePassword in a
 * coroutine. On success it rewrites any stored fingerprint credentials and calls onClose; on
 * failure it shows the exception's message. forced swaps the title, hides the close button and
 * adds the explanation and the sign-out button.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.security.BiometricCredentialsStore
import com.mivenex.supervisor.ui.theme.GradientButton
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.glassFieldColors
import com.mivenex.supervisor.ui.theme.glassShape
import kotlinx.coroutines.launch

/**
 * Current / new / confirm password. [forced]: the server requires a new password before anything
 * else, so the only other way out is [onSignOut]; otherwise a close button calls [onClose]. A
 * successful change calls [onClose].
 */
@Composable
fun ChangePasswordScreen(forced: Boolean, onClose: () -> Unit, onSignOut: () -> Unit) {
    // BiometricCredentialsStore needs this after the change succeeds.
    val context = LocalContext.current
    // The scope is tied to the composition, so leaving the screen cancels a pending change
    // request.
    val scope = rememberCoroutineScope()
    var current by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // "abc12345" has 8 characters, so tooShort is false; "abc1234" has 7 and keeps the button
    // disabled.
    val tooShort = newPassword.length < 8
    // An empty confirmation against a non-empty new password counts as a mismatch. That disables
    // the button, though no hint appears until something is typed.
    val mismatch = confirm != newPassword

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (forced) "Set a new password" else "Change Password",
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f)
            )
            // Hidden in forced mode, so the only exits are a successful change or signing out. It
            // is disabled while a request runs.
            if (!forced) IconButton(onClick = onClose, enabled = !loading, content = closeIcon)
        }
        if (forced) {
            Text(
                "Your password was reset. Choose a new one to continue.",
                color = SpColors.slate,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = current, onValueChange = { current = it }, label = currentPasswordLabelContent,
            enabled = !loading, singleLine = true, visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(), shape = glassShape, colors = glassFieldColors()
        )
        Spacer(Modifier.height(12.dp))
        // The error styling waits until something is typed, so an empty field is not flagged when
        // the screen opens.
        OutlinedTextField(
            value = newPassword, onValueChange = { newPassword = it }, label = newPasswordLabelContent,
            enabled = !loading, singleLine = true, visualTransformation = PasswordVisualTransformation(),
            isError = newPassword.isNotEmpty() && tooShort,
            supportingText = if (newPassword.isNotEmpty() && tooShort) minimumLengthHintContent else null,
            modifier = Modifier.fillMaxWidth(), shape = glassShape, colors = glassFieldColors()
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = confirm, onValueChange = { confirm = it }, label = confirmNewPasswordLabelContent,
            enabled = !loading, singleLine = true, visualTransformation = PasswordVisualTransformation(),
            isError = confirm.isNotEmpty() && mismatch,
            supportingText = if (confirm.isNotEmpty() && mismatch) passwordMismatchContent else null,
            modifier = Modifier.fillMaxWidth(), shape = glassShape, colors = glassFieldColors()
        )
        // The last failure stays visible until the next press clears it.
        error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = SpColors.red, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(24.dp))
        GradientButton(
            text = "Update Password",
            onClick = {
                loading = true
                error = null
                scope.launch {
                    try {
                        // If this throws, the credential update and onClose are both skipped and
                        // control goes to the catch.
                        Repository.changePassword(current, newPassword)
                        // Keeps the fingerprint shortcut signing in with the password now in force.
                        BiometricCredentialsStore.load(context)?.let {
                            // Only overwrites a pair already stored, keeping its user ID. With no
                            // pair saved, nothing is created.
                            BiometricCredentialsStore.save(context, it.userId, newPassword)
                        }
                        onClose()
                    } catch (e: Exception) {
                        error = e.message ?: "Could not change password"
                    } finally {
                        // Also runs after onClose, so the flag resets even while the screen is
                        // being left.
                        loading = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading && current.isNotEmpty() && !tooShort && !mismatch,
            loading = loading
        )
        if (forced) {
            Spacer(Modifier.height(12.dp))
            // Disabled during the change request, so the user cannot sign out mid-request.
            TextButton(onClick = onSignOut, enabled = !loading, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("Sign out", color = SpColors.blue)
            }
        }
    }
}
