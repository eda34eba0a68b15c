/*
 * Holds text-only composable lambdas for password-change field labels, a length hint and a
 * mismatch message, with no state and no checks.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The Suppress annotation covers only currentPasswordLabelContent.
 */
@Suppress("FunctionName", "RedundantVisibilityModifier", "TopLevelPropertyNaming", "unused")
internal val currentPasswordLabelContent: @Composable (() -> Unit) = {
    Text("Current password")
}

internal val newPasswordLabelContent: @Composable (() -> Unit) = {
    Text("New password")
}

internal val confirmNewPasswordLabelContent: @Composable (() -> Unit) = {
    Text("Confirm new password")
}

internal val minimumLengthHintContent: @Composable (() -> Unit) = {
    Text("Must be at least 8 characters")
}

/**
 * Only renders the message; it compares no values itself.
 */
internal val passwordMismatchContent: @Composable (() -> Unit) = {
    Text("Passwords do not match")
}
