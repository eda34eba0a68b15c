/*
 * Renders the supervisor sign-in form and runs the login request in a coroutine. LoginScreen keeps
 * the field values, the loading flag and the error text as Compose state. Both the Sign In button
 * and the fingerprint button call performLogin and pass setter lambdas, so the launched coroutine
 * can write results back into that state. performLogin first saves the server URL to the session
 * manager, then calls SupervisorApi.login, stores the credentials for later biometric sign-in and
 * hands the response to the view model. The fingerprint button appears only when the host is a
 * FragmentActivity, the device can authenticate and an earlier password login has stored
 * credentials.
 */
package com.mivenex.supervisor.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.R
import com.mivenex.supervisor.api.SupervisorApi
import com.mivenex.supervisor.security.BiometricAuthenticator
import com.mivenex.supervisor.security.BiometricCredentialsStore
import com.mivenex.supervisor.ui.theme.GradientButton
import com.mivenex.supervisor.ui.theme.SectionLabel
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.glassFieldColors
import com.mivenex.supervisor.ui.theme.glassShape
import com.mivenex.supervisor.ui.theme.pillShape
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stateful login form; every action that submits credentials goes through performLogin, so the
 * loading and error handling stays in one place.
 */
@Composable
fun LoginScreen(viewModel: AppViewModel) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Biometric sign-in needs a FragmentActivity host; null otherwise.
    val activity = context as? FragmentActivity
    // The typed fields, the password toggle and the settings toggle use rememberSaveable, so they
    // survive configuration changes such as rotation; loading and error below use plain remember
    // and reset to false and null when the activity is recreated.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var showPassword by rememberSaveable { mutableStateOf(false) }
    var showAdvanced by rememberSaveable { mutableStateOf(false) }
    // Starts from the session's stored server URL; editable under server settings.
    var baseUrl by rememberSaveable { mutableStateOf(viewModel.sessionManager.getBaseUrl()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Biometric is offered only after at least one successful password login
    // has stored credentials — this is a convenience re-entry, not a first
    // login (that still needs username + password explicitly).
    val storedCredentials = remember { BiometricCredentialsStore.load(context) }
    // storedCredentials above is remembered without keys, so credentials saved by a login made on
    // this screen don't bring up the fingerprint button until LoginScreen leaves composition and
    // enters it again.
    val canUseBiometric = activity != null && BiometricAuthenticator.canAuthenticate(activity)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Width-capped with a fixed height so the logo reads as a header
        // above the "Supervisor" label rather than filling the screen.
        Image(
            painter = painterResource(R.drawable.logo_mivenex),
            contentDescription = "StoreBeat",
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .height(130.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.height(8.dp))
        SectionLabel("Supervisor")
        Spacer(Modifier.height(32.dp))

        // The reason for landing back on the login screen, if the session
        // expired rather than the user signing out.
        viewModel.sessionExpiredMessage?.let { message ->
            Text(
                text = message,
                color = SpColors.red,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(16.dp))
        }

        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
            label = { Text("User ID") },
            singleLine = true,
            shape = glassShape,
            colors = glassFieldColors()
        )
        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
            label = { Text("Password") },
            visualTransformation = if (showPassword) VisualTransformation.None
                                   else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                IconButton(onClick = { showPassword = !showPassword }) {
                    Icon(
                        imageVector = if (showPassword) Icons.Filled.VisibilityOff
                                      else Icons.Filled.Visibility,
                        contentDescription = if (showPassword) "Hide password" else "Show password",
                        tint = SpColors.slate
                    )
                }
            },
            singleLine = true,
            shape = glassShape,
            colors = glassFieldColors()
        )

        // Shows only when error is non-null; performLogin clears it at the start of each attempt,
        // so an old message doesn't stay up during a retry.
        error?.let { msg ->
            Spacer(Modifier.height(12.dp))
            Text(msg, color = SpColors.red,
                 style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }

        Spacer(Modifier.height(24.dp))
        // isNotBlank keeps the button disabled for whitespace-only input, but performLogin trims
        // only the user ID, so a password with spaces around it is sent exactly as typed.
        GradientButton(
            text = "Sign In",
            onClick = { performLogin(scope, loading, { loading = it }, { error = it },
                                     viewModel, context, baseUrl, username, password) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading && username.isNotBlank() && password.isNotBlank(),
            loading = loading
        )

        // The check on activity repeats what canUseBiometric already implies; it is needed here
        // because only the direct null check smart-casts activity to a non-null FragmentActivity
        // for the authenticate call.
        if (canUseBiometric && storedCredentials != null && activity != null) {
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = {
                    BiometricAuthenticator.authenticate(
                        activity = activity,
                        title = "Unlock StoreBeat Supervisor",
                        subtitle = "Sign in as ${storedCredentials.userId}",
                        onSuccess = {
                            performLogin(scope, loading, { loading = it }, { error = it },
                                         viewModel, context, baseUrl,
                                         storedCredentials.userId, storedCredentials.password)
                        },
                        onFailure = { message -> error = message }
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading,
                shape = pillShape,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White
                ),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f))
            ) {
                Text("Use fingerprint to sign in")
            }
        }

        // Supervisors can't change their own password here — a manager
        // resets it and a new one is set after signing in.
        Spacer(Modifier.height(12.dp))
        Text(
            "Forgot your password? Ask a manager to reset it in Employees — " +
            "you'll receive a temporary password and set a new one here.",
            color = SpColors.slate,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(12.dp))
        TextButton(onClick = { showAdvanced = !showAdvanced }) {
            Text(if (showAdvanced) "Hide server settings" else "Server settings",
                 color = SpColors.blue)
        }
        if (showAdvanced) {
            // Editing this field only changes local state; the URL is written to the session
            // manager when performLogin runs, before the request is sent.
            OutlinedTextField(
                value = baseUrl,
                onValueChange = { baseUrl = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading,
                label = { Text("Server URL") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                singleLine = true,
                shape = glassShape,
                colors = glassFieldColors()
            )
        }
    }
}

/**
 * Starts one login attempt. State is changed only through setLoading and setError, because the
 * coroutine outlives the call and must write back into the composable's state rather than into
 * copies.
 */
private fun performLogin(
    scope: CoroutineScope,
    loading: Boolean,
    setLoading: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    model: AppViewModel,
    context: Context,
    baseUrl: String,
    user: String,
    pass: String,
) {
    // Stops a second submit while a request is running; loading is the value seen when the button
    // was clicked, and the buttons are disabled while loading as well.
    if (loading) return
    setError(null)
    setLoading(true)
    // The scope comes from rememberCoroutineScope, so the request is tied to LoginScreen's time in
    // composition.
    scope.launch {
        try {
            // The URL is saved before the request so the login goes to the chosen server; it stays
            // saved even if the login then fails.
            model.sessionManager.setBaseUrl(baseUrl)
            // Only the user ID is trimmed; the same trimmed value is saved for biometric sign-in,
            // so later fingerprint logins send the exact ID that succeeded.
            val response = SupervisorApi.login(user.trim(), pass)
            // Persist (or refresh) these credentials for the fingerprint
            // shortcut on the next sign-in.
            BiometricCredentialsStore.save(context, user.trim(), pass)
            // Reached only after both the request and the credential save succeed; if either
            // throws, the view model is not told about a login.
            model.onLoggedIn(response)
        } catch (e: Exception) {
            // Any thrown exception becomes the on-screen error, with "Login failed" used when it
            // has no message; the finally block then turns loading off whether the login succeeded
            // or failed.
            setError(e.message ?: "Login failed")
        } finally { setLoading(false) }
    }
}
