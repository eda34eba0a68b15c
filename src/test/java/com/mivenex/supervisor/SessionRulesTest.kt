/*
 * Plain Robolectric tests with no server or UI: SessionManager storage read back through new
 * instances, Session.displayName, and the permissions an AppViewModel reports for the stored
 * session. Each test builds a new manager or model after a save and reads what that instance
 * reports.
 */
package com.mivenex.supervisor

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.mivenex.supervisor.api.SupervisorApi
import com.mivenex.supervisor.auth.Session
import com.mivenex.supervisor.auth.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SessionManager's storage, Session.displayName and AppViewModel's effective permissions. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val session = Session(
        token = "t", refreshToken = "r", employeeId = "E-1", shopId = "S-1", role = "QC_LEAD",
        firstName = "Sam", lastName = "", permissions = setOf("QC_WORK"), mustChangePassword = true,
    )

    @Test
    fun sessionIsSavedLoadedAndClearedWhileTheServerUrlStays() {
        val manager = SessionManager(app)
        assertEquals(SupervisorApi.DEFAULT_BASE_URL, manager.getBaseUrl())
        manager.setBaseUrl(" http://127.0.0.1:9/ ")
        manager.saveSession(session)
        manager.setMustChangePassword(false)

        val reopened = SessionManager(app)
        // Only mustChangePassword differs from the saved session, so the flag update persisted and
        // nothing else changed.
        assertEquals(session.copy(mustChangePassword = false), reopened.loadSession())
        reopened.clearSession()
        assertNull(SessionManager(app).loadSession())
        assertEquals("http://127.0.0.1:9", SessionManager(app).getBaseUrl())
    }

    @Test
    fun displayNameSkipsBlankParts() {
        assertEquals("Sam", session.displayName)
        assertEquals("Sam Ortiz", session.copy(lastName = "Ortiz").displayName)
        // A blank first name with an empty last name gives an empty string, not a lone space.
        assertEquals("", session.copy(firstName = " ").displayName)
    }

    @Test
    fun adminRolesImplyMessagingAndBroadcastWhateverTheirCase() {
        val model = AppViewModel(app)
        assertTrue(model.permissions.isEmpty())
        model.sessionManager.saveSession(session)
        val qc = AppViewModel(app)
        assertEquals(setOf("QC_WORK"), qc.permissions)
        assertFalse(qc.canBroadcast)

        // The role "manager" in lower case still adds TAB_CUSTOMER_MESSAGING and broadcast rights,
        // while QC_LEAD gave neither.
        qc.sessionManager.saveSession(session.copy(role = "manager"))
        val manager = AppViewModel(app)
        assertEquals(setOf("QC_WORK", "TAB_CUSTOMER_MESSAGING"), manager.permissions)
        assertTrue(manager.canBroadcast)
    }
}
