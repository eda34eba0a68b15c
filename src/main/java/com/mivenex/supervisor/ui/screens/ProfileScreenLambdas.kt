/*
 * Defines fixed composable contents for the profile view: the rows inside a change-password button
 * and a log-out button, plus the title, question and two action labels of a log-out confirmation.
 * None of the lambdas reads outside values, so each is built once and the same instance is reused
 * on every use.
 */
package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mivenex.supervisor.ui.theme.SpColors

/**
 * Holds the non-capturing composable lambdas from `ProfileScreen`.
 */
internal object ProfileScreenLambdas {
    /**
     * The RowScope receiver lays out icon, spacer and text left to right. An empty Spacer padded
     * 4.dp on each side is 8.dp wide, which gives the gap between icon and text.
     */
    internal val changePasswordButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Lock,
            contentDescription = null,
            tint = SpColors.blue,
        )
        Spacer(modifier = Modifier.padding(horizontal = 4.dp))
        Text("Change password")
    }

    /**
     * A null content description keeps accessibility services from reading the icon, so the text
     * alone names the action. The AutoMirrored icon flips in right-to-left layouts.
     */
    internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Logout,
            contentDescription = null,
        )
        Spacer(modifier = Modifier.padding(horizontal = 4.dp))
        Text(
            text = "Log out",
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Red sets this confirming label apart from the slate Cancel label.
     */
    internal val logoutConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Log out",
            color = SpColors.red,
        )
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = SpColors.slate,
        )
    }

    /**
     * This has no RowScope receiver, unlike the labels above, so it fits a slot typed as a plain
     * composable.
     */
    internal val logoutTitle: @Composable () -> Unit = {
        Text("Log out")
    }

    internal val logoutQuestion: @Composable () -> Unit = {
        Text(
            text = "Are you sure you want to log out?",
            color = Color.White,
        )
    }
}
