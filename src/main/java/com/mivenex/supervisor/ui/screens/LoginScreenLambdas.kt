/*
 * Holds the login form's field labels and the fingerprint button content as top-level composable
 * lambdas. Each is built once and reused by every caller.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mivenex.supervisor.ui.theme.SpColors

internal val usernameLabel: @Composable () -> Unit = { Text("Username") }

internal val passwordLabel: @Composable () -> Unit = { Text("Password") }

/**
 * The enclosing row lays out the icon, spacer and text in order. Horizontal padding on the empty
 * Spacer adds 4 dp on each side, giving an 8 dp gap.
 */
internal val fingerprintUnlockContent: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.Fingerprint, contentDescription = null, tint = SpColors.blue); Spacer(Modifier.padding(horizontal = 4.dp)); Text("Unlock with fingerprint") }

internal val serverUrlLabel: @Composable () -> Unit = { Text("Server URL") }
