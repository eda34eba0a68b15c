/*
 * Checks the rules the shop-floor screens depend on without starting the app: which modules
 * permissions unlock, how Job picks its current phase, how Vehicle matches searches, how loose
 * JSON is parsed, and what bodies Repository sends. Most checks call the functions directly with
 * literal data. The last one starts a JDK HttpServer on loopback, points SupervisorApi at it and
 * records each request's path and body.
 */
package com.mivenex.supervisor

import com.mivenex.supervisor.api.SupervisorApi
import com.mivenex.supervisor.data.Job
import com.mivenex.supervisor.data.JobPhase
import com.mivenex.supervisor.data.Repository
import com.mivenex.supervisor.data.Vehicle
import com.mivenex.supervisor.data.parseDataArray
import com.mivenex.supervisor.data.parseJob
import com.mivenex.supervisor.data.parseVehicle
import com.mivenex.supervisor.nav.ModuleRegistry
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the shop-floor jobs rest on: module access, current phase, search, parsing, request bodies. */
@RunWith(RobolectricTestRunner::class)
class FloorRulesTest {
    /**
     * Maps a permission set to the labels of the visible modules, in the registry's order.
     */
    private fun labels(vararg permissions: String) = ModuleRegistry.visibleModules(permissions.toSet()).map { it.label }

    @Test
    fun modulesNeedAnyOneOfTheirPermissionsInRegistryOrder() {
        // With no permissions, three modules still show.
        assertEquals(listOf("Dashboard", "Notifications", "Profile"), labels())
        assertEquals(listOf("Dashboard", "Shop Floor", "Shop Wall", "Issues", "Vehicles", "Notifications", "Profile"),
            labels("TAB_VEHICLE_STATUS"))
        assertEquals(listOf("Dashboard", "Estimates", "AI Estimate", "Messages", "Notifications", "Profile"),
            labels("TAB_FINANCIAL", "TAB_CUSTOMER_MESSAGING"))
        // approvals opens with TAB_ASSIGN and not with TAB_FINANCIAL; approval_detail is refused
        // with QC_WORK.
        assertTrue(ModuleRegistry.isAuthorized("approvals", setOf("TAB_ASSIGN")))
        assertFalse(ModuleRegistry.isAuthorized("approvals", setOf("TAB_FINANCIAL")))
        assertFalse(ModuleRegistry.isAuthorized("approval_detail", setOf("QC_WORK")))
    }

    @Test
    fun currentPhaseIsInProgressThenAwaitingThenFirstUnfinishedThenLast() {
        // Phase ids run p0, p1, … and each phase's order is its index.
        fun job(vararg statuses: String) = Job("j", "", "", "", statuses.mapIndexed { i, s -> JobPhase("p$i", "j", "P$i", s, "", i) })
        // Lowercase "in_progress" is still found, and it wins over an earlier phase awaiting
        // approval.
        assertEquals("p2", job("AWAITING_APPROVAL", "APPROVED", "in_progress").currentPhase?.id)
        assertEquals("p1", job("APPROVED", "AWAITING_APPROVAL", "PENDING").currentPhase?.id)
        // COMPLETED counts as finished, so the first PENDING phase, p1, is current.
        assertEquals("p1", job("COMPLETED", "PENDING", "PENDING").currentPhase?.id)
        // When every phase is finished the last one is current; with no phases there is none.
        assertEquals("p1", job("APPROVED", "COMPLETED").currentPhase?.id)
        assertEquals(null, job().currentPhase)
    }

    @Test
    fun vehicleSearchMatchesAnyFieldIgnoringCaseAndSpaces() {
        val v = Vehicle("v", "2019", "Honda", "Civic", "7ABC123", "2HGFC2F5", "Blue", "Maria Lopez")
        // Blank queries match everything; " 7abc " matches the plate once trimmed and case is
        // ignored, and "hgfc" matches part of the VIN.
        for (query in listOf("", "  ", "2019", "honda", "CIVIC", " 7abc ", "hgfc", "blue", "lopez")) assertTrue(query, v.matches(query))
        assertFalse(v.matches("ford"))
        // An empty year is left out of the label with no leading space.
        assertEquals("Honda Civic", v.copy(year = "").label)
    }

    @Test
    fun parsingReadsEitherShapeAlternativeKeysAndTreatsNullAsAbsent() {
        // data may be an array or an object; in an object the named key "jobs" is used over
        // "other", and an object with no array gives an empty result.
        assertEquals(1, parseDataArray("""{"data":[{"id":"a"}]}""").length())
        assertEquals("b", parseDataArray("""{"data":{"total":2,"other":[{"id":"x"}],"jobs":[{"id":"b"}]}}""", "jobs")
            .getJSONObject(0).getString("id"))
        assertEquals(0, parseDataArray("""{"data":{"count":0}}""").length())

        // jobId 7 becomes "7", a null customer counts as absent so clientName is used, and phases
        // are sorted by order.
        val job = parseJob(JSONObject("""{"jobId":7,"jobStatus":"IN_PROGRESS","customer":null,"clientName":"Ann",
            "vehicleName":"Van 3","phases":[{"phaseId":"x","order":2},{"_id":"y","stageName":"Paint","order":1,"phaseStatus":null}]}"""))
        assertEquals("7", job.id)
        assertEquals("IN_PROGRESS", job.status)
        assertEquals("Ann", job.customerName)
        assertEquals("Van 3", job.vehicleLabel)
        assertEquals(listOf("y", "x"), job.phases.map { it.id })
        // The phase with no name gets "Phase 1", and a null phaseStatus becomes PENDING.
        assertEquals(listOf("Paint", "Phase 1"), job.phases.map { it.name })
        assertEquals("PENDING", job.phases[0].status)

        // license_plate, VIN and ownerName are read as alternative keys, and a null color becomes
        // "".
        val vehicle = parseVehicle(JSONObject("""{"vehicleId":"v9","license_plate":"P1","VIN":"V1","ownerName":"Bo","color":null}"""))
        assertEquals(Vehicle("v9", "", "", "", "P1", "V1", "", "Bo"), vehicle)
    }

    @Test
    fun approvalLeavesOutBlankNotesAndAckAllSendsNoIds() = runBlocking {
        val bodies = mutableListOf<String>()
        // Port 0 lets the system pick a free port; the handler records path and body and answers
        // every request with {"data":{}}.
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex ->
                bodies += ex.requestURI.path + " " + ex.requestBody.reader().readText()
                val out = """{"data":{}}""".toByteArray()
                ex.sendResponseHeaders(200, out.size.toLong())
                ex.responseBody.use { it.write(out) }
            }
            start()
        }
        try {
            SupervisorApi.setBaseUrl("http://127.0.0.1:${http.address.port}")
            // Blank notes are left out, giving {}, and a null id list sends {} rather than an
            // empty array.
            Repository.approvePhase("p2", "  ")
            Repository.approvePhase("p2", "Good")
            Repository.ackShopFloorActivity(null)
            Repository.ackShopFloorActivity(listOf("a1"))
            assertEquals(listOf(
                "/api/jobs/phases/p2/approve {}",
                "/api/jobs/phases/p2/approve {\"notes\":\"Good\"}",
                "/api/shop-floor/activity/ack {}",
                "/api/shop-floor/activity/ack {\"ids\":[\"a1\"]}",
            ), bodies)
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            http.stop(0)
        }
    }
}
