package com.mivenex.supervisor

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Starts the app as a phone would: MainActivity under Robolectric (its host here), its Server URL
 * setting pointed at -Dserver.url, and prints the texts of the screen it opens on. Given a user ID
 * and password it signs in first and prints the screen it reaches. Not a test: Robolectric runs
 * only under its JUnit runner, so main hands this class to JUnitCore.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        val server = System.getProperty("server.url") ?: error("-Dserver.url is not set")
        val user = System.getProperty("launch.user")
        if (user == null) {
            rule.onNodeWithText("Server settings").performClick()
            rule.onNodeWithText("Server URL").performTextReplacement(server)
        } else {
            rule.signIn(server, user, System.getProperty("launch.password").orEmpty())
            rule.waitForIdle()
            // Done when the login screen has gone, or its Sign In is usable again (a failed sign-in).
            rule.waitUntil(15_000) {
                rule.onAllNodesWithText("Sign In").fetchSemanticsNodes()
                    .all { !it.config.contains(SemanticsProperties.Disabled) }
            }
            // Signed in: the dashboard's counts arrive from the server.
            runCatching { rule.waitForText("Welcome", substring = true, timeoutMillis = 10_000) }
        }
        println("── Screen ──")
        rule.screenTexts().forEach { println(it) }
    }
}

fun main(args: Array<String>) {
    args.getOrNull(0)?.let { System.setProperty("launch.user", it) }
    args.getOrNull(1)?.let { System.setProperty("launch.password", it) }
    val result = JUnitCore.runClasses(AppLauncher::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
