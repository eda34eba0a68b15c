/*
 * Holds the signed-in session and the shop-floor activity feed as Compose state, restoring the
 * session from SessionManager at construction. Login, password change and logout write to
 * SessionManager before updating the in-memory session. A session-expiry callback registered on
 * SupervisorApi clears the session and feed and sets a message. startRealtime polls the feed every
 * 10 seconds on viewModelScope until stopRealtime.
 */
package com.mivenex.supervisor

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mivenex.supervisor.api.SupervisorApi
import com.mivenex.supervisor.auth.Session
import com.mivenex.supervisor.auth.SessionManager
import com.mivenex.supervisor.data.ActivityFeed
import com.mivenex.supervisor.data.Repository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {

    val sessionManager = SessionManager(app)
    var session by mutableStateOf(sessionManager.loadSession())
        private set

    var activityFeed by mutableStateOf(ActivityFeed(emptyList(), 0))
        private set

    /** Shown once after the session expires. */
    var sessionExpiredMessage by mutableStateOf<String?>(null)

    private var realtimeJob: Job? = null

    init {
        // The callback may run off the main thread, so state changes are posted to Main. The
        // session null check means repeated expiry reports clear state and set the message only
        // once.
        SupervisorApi.onSessionExpired = {
            viewModelScope.launch(Dispatchers.Main) {
                if (session != null) {
                    sessionManager.clearSession()
                    session = null
                    activityFeed = ActivityFeed(emptyList(), 0)
                    sessionExpiredMessage = "Session expired. Please sign in again."
                }
            }
        }
    }

    /** Effective permission set: server grants + implied messaging tab for admin roles. */
    val permissions: Set<String>
        get() {
            val base = session?.permissions ?: emptySet()
            val role = session?.role?.uppercase() ?: ""
            // For example, role "manager" uppercases to MANAGER, so the server's set gains
            // TAB_CUSTOMER_MESSAGING. A null session gives an empty set.
            return if (role in MESSAGING_ADMIN_ROLES) base + "TAB_CUSTOMER_MESSAGING" else base
        }

    val canBroadcast: Boolean
        get() = (session?.role?.uppercase() ?: "") in MESSAGING_ADMIN_ROLES

    fun onLoggedIn(response: SupervisorApi.LoginResponse) {
        val s = Session(
            token = response.token,
            refreshToken = response.refreshToken,
            employeeId = response.employeeId,
            shopId = response.shopId,
            role = response.role,
            firstName = response.firstName,
            lastName = response.lastName,
            permissions = response.permissions.toSet(),
            mustChangePassword = response.mustChangePassword
        )
        sessionManager.saveSession(s)
        session = s
        // Clears any earlier expiry notice so it does not reappear after a fresh sign-in.
        sessionExpiredMessage = null
    }

    fun onPasswordChanged() {
        sessionManager.setMustChangePassword(false)
        // With no session, the copy yields null and the session stays signed out.
        session = session?.copy(mustChangePassword = false)
    }

    fun logout() {
        sessionManager.clearSession()
        session = null
        activityFeed = ActivityFeed(emptyList(), 0)
    }

    suspend fun refreshActivityFeed() {
        // Returns early when signed out, so a poll that runs after logout makes no request.
        if (session == null) return
        try {
            activityFeed = Repository.getShopFloorActivity(unreadOnly = false, limit = 50)
        } catch (_: Exception) {
            // Non-fatal — keep previous feed on poll errors
        }
    }

    /** Refresh the activity feed now and then every 10 seconds, until stopRealtime. */
    fun startRealtime() {
        // Keeps at most one polling loop; a call while one is running does nothing.
        if (realtimeJob?.isActive == true) return
        realtimeJob = viewModelScope.launch {
            while (isActive) {
                refreshActivityFeed()
                delay(10_000)
            }
        }
    }

    fun stopRealtime() {
        realtimeJob?.cancel()
        realtimeJob = null
    }

    fun markAllActivityRead() {
        viewModelScope.launch {
            try {
                // Passing null is used here to acknowledge every item. If the ack throws, the
                // refresh is skipped and the error is ignored.
                Repository.ackShopFloorActivity(null)
                refreshActivityFeed()
            } catch (_: Exception) {}
        }
    }
}
