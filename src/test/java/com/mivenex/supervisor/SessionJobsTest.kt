/*
 * Launches MainActivity through ActivityScenario with an empty compose rule, so a test can start
 * the activity more than once over the same app storage. The stub server issues access tokens that
 * last 1.5 seconds. The tests sleep 2 seconds to let a token lapse, so the next call gets a 401
 * and goes through the refresh path.
 */
package com.mivenex.supervisor

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mivenex.supervisor.auth.SessionManager
import com.mivenex.supervisor.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 5: the stored session is restored, a 401 refreshes the tokens, a failed refresh signs out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SessionJobsTest {
    @get:Rule(order = 0)
    val fresh = FreshViewModelFactoryRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()
    private lateinit var server: StubServer
    /**
     * A new SessionManager is built on each access and reads the stored session from the
     * application context.
     */
    private val sessions get() = SessionManager(ApplicationProvider.getApplicationContext())

    @Before
    fun startServer() {
        server = StubServer(accessTokenLifetimeMillis = 1_500).start()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun aNewMainActivityOnTheStoredSessionOpensOnTheDashboard() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.signIn(server.baseUrl, "sup1", "Super#2026")
            rule.waitForText("Welcome, Dana")
        }
        // A second launch, with no sign-in, must open straight on the dashboard from the session
        // the first launch stored.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("Welcome, Dana")
            rule.onNodeWithText("Sign In").assertDoesNotExist()
        }
    }

    @Test
    fun anExpiredTokenIsRefreshedAndARevokedSessionSignsOut() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.signIn(server.baseUrl, "sup1", "Super#2026")
            rule.waitForText("Welcome, Dana")
            val first = sessions.loadSession()!!
            Thread.sleep(2_000)
            rule.openModule("Shop Floor")
            rule.waitForText("Phase: Body Repair")
            val refreshed = sessions.loadSession()!!
            // Both tokens differ after the lapse, so the call that got the 401 replaced the pair
            // and the new pair was stored.
            assertNotEquals(first.token, refreshed.token)
            assertNotEquals(first.refreshToken, refreshed.refreshToken)

            // With refresh tokens revoked and the access token lapsed, the next refresh fails.
            // That must show the expiry message, return to Sign In and clear the stored session.
            server.revokeRefreshTokens()
            Thread.sleep(2_000)
            rule.openModule("Approvals")
            rule.waitForText("Session expired. Please sign in again.")
            rule.onNodeWithText("Sign In").assertExists()
            assertNull(sessions.loadSession())
        }
    }
}
