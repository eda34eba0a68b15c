/*
 * Renders the signed-in supervisor's profile: name and role, an identity card, the sorted
 * permission list, notification switches and the change-password and logout actions. Local flags
 * decide what is shown: one replaces the whole screen with the password form, and another overlays
 * a logout confirmation. Notification preferences are fetched once when the screen first composes.
 * Each switch updates the local value at once, then saves the full preferences object in a
 * coroutine tied to this screen.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.mivenex.supervisor.AppViewModel
import com.mivenex.supervisor.data.NotifPrefs
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.ui.LabeledValue
import com.mivenex.supervisor.ui.theme.GlassCard
import com.mivenex.supervisor.ui.theme.SectionLabel
import com.mivenex.supervisor.ui.theme.SpColors
import com.mivenex.supervisor.ui.theme.pillShape

import kotlinx.coroutines.launch

/** Profile: identity, role + permissions, change password, logout. */
@Composable
fun ProfileScreen(viewModel: AppViewModel) {
    // With no session nothing is drawn at all, not even the change-password form or the logout
    // dialog.
    val session = viewModel.session ?: return
    var showChangePassword by remember { mutableStateOf(false) }
    var showLogoutConfirm by remember { mutableStateOf(false) }

    // Notification preferences, loaded from the server. Null until first
    // fetch — the toggles stay hidden then rather than showing a state we
    // don't actually have.
    var notifPrefs by remember { mutableStateOf<NotifPrefs?>(null) }
    val notifScope = rememberCoroutineScope()
    // The Unit key runs the fetch once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // A failed fetch is swallowed, so notifPrefs stays null and the Notifications card shows
        // only its heading and description.
        runCatching { notifPrefs = Repository.getNotifPrefs() }
    }

    // The password form takes the whole screen; both callbacks only clear the flag, so signing out
    // from here just returns to the profile.
    if (showChangePassword) {
        ChangePasswordScreen(
            forced = false,
            onClose = { showChangePassword = false },
            onSignOut = { showChangePassword = false }
        )
        // Returning here also skips the logout dialog below, so it cannot show while the password
        // form is open.
        return
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A blank display name falls back to "Supervisor" and a blank role to a dash; the Identity
        // card still shows the raw role.
        Text(session.displayName.ifBlank { "Supervisor" }, color = Color.White, style = MaterialTheme.typography.headlineSmall)
        Text(session.role.ifBlank { "—" }, color = SpColors.blue, style = MaterialTheme.typography.titleMedium)

        Spacer(Modifier.height(16.dp))
        GlassCard(Modifier.fillMaxWidth()) {
            SectionLabel("Identity")
            Spacer(Modifier.height(8.dp))
            LabeledValue("Employee ID", session.employeeId)
            LabeledValue("Shop ID", session.shopId)
            LabeledValue("Role", session.role)
        }

        Spacer(Modifier.height(16.dp))
        GlassCard(Modifier.fillMaxWidth()) {
            SectionLabel("Permissions (read-only)")
            Text(
                "Granted by the server; these control which modules you see.",
                color = SpColors.slate,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(8.dp))
            HorizontalDivider(color = SpColors.glassBorder)
            if (session.permissions.isEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text("No permissions granted.", color = Color.White, style = MaterialTheme.typography.bodyMedium)
            } else {
                // Sorting gives an alphabetical list however the server orders the permissions;
                // each row is followed by its own divider.
                session.permissions.sorted().forEach { perm ->
                    Text(
                        perm, color = Color.White, style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(vertical = 6.dp)
                    )
                    HorizontalDivider(color = SpColors.glassBorder)
                }
            }
        }

        // Notifications — which shop events raise an alert.
        Spacer(Modifier.height(16.dp))
        GlassCard(Modifier.fillMaxWidth()) {
            SectionLabel("Notifications")
            Text(
                "Which shop events raise an alert (shared with the owner).",
                color = SpColors.slate,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(4.dp))
            // The switches appear only once a fetch has succeeded; prefs is the snapshot from this
            // composition, and each toggle copies from it.
            notifPrefs?.let { prefs ->
                fun save(updated: NotifPrefs) {
                    val previous = notifPrefs
                    notifPrefs = updated
                    // The local value is set before the request, so the switch moves at once. A
                    // failed save puts the previous value back, so the switch shows what is stored.
                    notifScope.launch {
                        // The request is cancelled if the screen leaves composition, so a failure
                        // that arrives later is never rolled back here.
                        runCatching { Repository.setNotifPrefs(updated) }.onFailure { notifPrefs = previous }
                    }
                }
                // Each toggle sends the whole object with one field changed: with all three on,
                // turning off "Parts received" saves phaseChange=true, partsReceived=false,
                // statusChange=true.
                NotifToggle("Phase changes", prefs.phaseChange) { save(prefs.copy(phaseChange = it)) }
                NotifToggle("Parts received", prefs.partsReceived) { save(prefs.copy(partsReceived = it)) }
                NotifToggle("Other status changes", prefs.statusChange) { save(prefs.copy(statusChange = it)) }
            }
        }

        Spacer(Modifier.height(24.dp))
        OutlinedButton(
            onClick = { showChangePassword = true },
            modifier = Modifier.fillMaxWidth(),
            shape = pillShape,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f))
        ) { Text("Change Password") }
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = { showLogoutConfirm = true },
            modifier = Modifier.fillMaxWidth(),
            shape = pillShape,
            colors = ButtonDefaults.buttonColors(containerColor = SpColors.red, contentColor = Color.White)
        ) { Text("Logout") }
    }

    // The dialog is declared after the Column so it draws on top of the profile content.
    if (showLogoutConfirm) {
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = { TextButton({ showLogoutConfirm = false; viewModel.logout() }) { Text("Logout") } },
            dismissButton = { TextButton({ showLogoutConfirm = false }) { Text("Cancel") } },
            title = { Text("Logout") },
            text = { Text("Are you sure?") },
            containerColor = SpColors.raised,
            titleContentColor = Color.White,
            textContentColor = SpColors.slate
        )
    }
}

/** One labeled on/off row in the Notifications card. */
@Composable
private fun NotifToggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // SpaceBetween pushes the label to the start and the switch to the end of the full-width row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Color.White, style = MaterialTheme.typography.bodyMedium)
        // The switch shows only the checked value it is given, so it moves only after the caller's
        // state changes, as save does at once.
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
