package com.mivenex.supervisor

import com.mivenex.supervisor.api.SupervisorApi
import com.mivenex.supervisor.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SupervisorApi's token refresh, session expiry, error messages and URL resolution. */
@RunWith(RobolectricTestRunner::class)
class SupervisorApiTest {
    private lateinit var server: StubServer
    private val refreshed = mutableListOf<Pair<String, String>>()
    private var expired = 0

    @Before
    fun signIn() = runBlocking {
        server = StubServer(accessTokenLifetimeMillis = 1_000).start()
        SupervisorApi.setBaseUrl(server.baseUrl + "/")
        SupervisorApi.setOnTokensRefreshed { access, refresh -> refreshed += access to refresh }
        SupervisorApi.onSessionExpired = { expired++ }
        val login = SupervisorApi.login("sup1", "Super#2026")
        SupervisorApi.setTokens(login.token, login.refreshToken)
    }

    @After
    fun stop() {
        SupervisorApi.clearTokens()
        SupervisorApi.onSessionExpired = null
        server.stop()
    }

    @Test
    fun a401RefreshesOnceHandsOnTheNewPairAndRepeatsTheCall() = runBlocking {
        Thread.sleep(1_100)
        assertTrue(SupervisorApi.get("/api/vehicles").contains("Civic"))
        assertEquals(1, refreshed.size)
        // The new access token works without another refresh.
        SupervisorApi.get("/api/vehicles")
        assertEquals(1, refreshed.size)
        assertEquals(0, expired)
    }

    @Test
    fun aFailedRefreshExpiresTheSessionAndThrows() = runBlocking {
        server.revokeRefreshTokens()
        Thread.sleep(1_100)
        try {
            SupervisorApi.get("/api/vehicles")
            fail("expected the call to fail")
        } catch (e: Exception) {
            assertEquals("Session expired. Please sign in again.", e.message)
        }
        assertEquals(1, expired)
        assertTrue(refreshed.isEmpty())
    }

    @Test
    fun aNon2xxAnswerThrowsTheServersMessage() = runBlocking {
        val wrongPassword = runCatching { SupervisorApi.login("sup1", "nope") }.exceptionOrNull()
        assertEquals("Invalid user ID or password", wrongPassword?.message)
        val missingReason = runCatching {
            SupervisorApi.post("/api/jobs/phases/p2/return", org.json.JSONObject())
        }.exceptionOrNull()
        assertEquals("Missing field: reason", missingReason?.message)
        // A rejected call with a valid token is not a session problem.
        assertEquals(0, expired)
    }

    @Test
    fun absoluteUrlResolvesRelativePathsOnly() {
        assertEquals(server.baseUrl + "/photos/a.png", SupervisorApi.absoluteUrl("/photos/a.png"))
        assertEquals(server.baseUrl + "/photos/a.png", SupervisorApi.absoluteUrl("photos/a.png"))
        assertEquals("https://cdn.example/a.png", SupervisorApi.absoluteUrl("https://cdn.example/a.png"))
        assertEquals("data:image/png;base64,AAAA", SupervisorApi.absoluteUrl("data:image/png;base64,AAAA"))
    }
}
