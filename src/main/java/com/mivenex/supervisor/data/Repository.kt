/*
 * Maps each supervisor action to one HTTP call through SupervisorApi and turns the JSON reply into
 * model objects. Read functions fetch with get, unwrap the reply with parseDataArray or
 * parseDataObject, then pass each JSON object to a matching parse helper. Write functions build a
 * JSONObject body and send it with post, put or patch, and most of them ignore the reply. The
 * object holds no fields, so calls share no state and may come in any order. Optional request
 * fields are left out of the body rather than sent empty.
 */
package com.mivenex.supervisor.data

import com.mivenex.supervisor.api.SupervisorApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * The supervisor workflow backend — one object of suspend functions the view
 * models call directly. Each function calls one web API route and parses the
 * response's `data` payload.
 */
object Repository {
    // ── Auth ─────────────────────────────────────────────────────
    suspend fun changePassword(currentPassword: String, newPassword: String) {
        // The reply is discarded, so the function gives back Unit once the request returns.
        SupervisorApi.post(
            "/api/auth/change-password",
            JSONObject().put("currentPassword", currentPassword).put("newPassword", newPassword),
        )
    }

    // ── Jobs ─────────────────────────────────────────────────────
    suspend fun getJobs(): List<Job> {
        val data = SupervisorApi.get("/api/jobs")
        // The keys "jobs" and "items" go to parseDataArray in that order, the same pairing used by
        // most list reads below.
        return parseDataArray(data, "jobs", "items").objects().map { parseJob(it) }
    }

    suspend fun getJobPhases(jobId: String): List<JobPhase> {
        val data = SupervisorApi.get("/api/jobs/$jobId/phases")
        // mapIndexed passes the parent jobId and each element's array position to parsePhase. For
        // example, the third phase in the reply is parsed with index 2.
        return parseDataArray(data, "phases", "items").objects().mapIndexed { i, o -> parsePhase(o, jobId, i) }
    }

    // ── Phase detail ──────────────────────────────────────────────
    suspend fun getPhaseDetail(phaseId: String): PhaseDetail {
        val data = SupervisorApi.get("/api/mobile/technician/phases/$phaseId")
        return parsePhaseDetail(parseDataObject(data))
    }

    suspend fun getVehicleParts(phaseId: String): List<VehiclePart> {
        val data = SupervisorApi.get("/api/mobile/technician/phases/$phaseId/parts")
        // optJSONArray yields null when "parts" is missing or is not an array. The fallback then
        // gives an empty list instead of an exception.
        val arr = parseDataObject(data).optJSONArray("parts") ?: JSONArray()
        return arr.objects().map {
            VehiclePart(
                id = it.firstString(arrayOf("id")),
                name = it.firstString(arrayOf("name")),
                number = it.firstString(arrayOf("number")),
                quantity = it.optInt("quantity", 1),
                status = it.firstString(arrayOf("status")),
                notes = it.firstString(arrayOf("notes")),
            )
        }
    }

    suspend fun assignPhase(phaseId: String, employeeId: String, employeeName: String) {
        SupervisorApi.post(
            "/api/jobs/phases/$phaseId/assign",
            JSONObject().put("employeeId", employeeId).put("employeeName", employeeName),
        )
    }

    suspend fun approvePhase(phaseId: String, notes: String?) {
        // A null or blank note leaves the "notes" key out entirely. For example, notes = "  "
        // sends the body {}.
        val body = JSONObject().apply { if (!notes.isNullOrBlank()) put("notes", notes) }
        SupervisorApi.post("/api/jobs/phases/$phaseId/approve", body)
    }

    /**
     * Unlike approvePhase, the reason is always sent, even when it is blank.
     */
    suspend fun returnPhase(phaseId: String, reason: String) {
        SupervisorApi.post(
            "/api/jobs/phases/$phaseId/return",
            JSONObject().put("reason", reason),
        )
    }

    // ── Shop-floor activity feed ──────────────────────────────────
    suspend fun getShopFloorActivity(unreadOnly: Boolean = false, limit: Int = 50): ActivityFeed {
        // Both arguments are written straight into the query string. The defaults produce
        // "?unreadOnly=false&limit=50".
        val data = SupervisorApi.get("/api/shop-floor/activity?unreadOnly=$unreadOnly&limit=$limit")
        val obj = parseDataObject(data)
        val items = (obj.optJSONArray("items") ?: JSONArray()).objects().map { parseActivityItem(it) }
        // The server's "unreadCount" is used when present. Otherwise the count falls back to
        // fetched items whose isRead is false, so it never sees items beyond limit. For example, 3
        // items with 1 read gives 2.
        return ActivityFeed(items, obj.optInt("unreadCount", items.count { !it.isRead }))
    }

    suspend fun ackShopFloorActivity(ids: List<String>? = null) {
        SupervisorApi.post("/api/shop-floor/activity/ack", JSONObject().apply {
            // A null or empty list sends {} with no "ids" key, and a non-empty list becomes a JSON
            // array of strings.
            if (!ids.isNullOrEmpty()) put("ids", JSONArray(ids))
        })
    }

    // ── Issue Reports ────────────────────────────────────────────
    suspend fun getIssueReports(status: String = "OPEN"): List<IssueReport> {
        val data = SupervisorApi.get("/api/issue-reports?status=$status")
        // Here the key order is reversed to "items" then "reports", unlike the other list reads.
        return parseDataArray(data, "items", "reports").objects().map { parseIssueReport(it) }
    }

    suspend fun updateIssueReport(id: String, status: String) {
        // PATCH sends only the new status, so other report fields are not part of the request.
        SupervisorApi.patch("/api/issue-reports/$id", JSONObject().put("status", status))
    }

    // ── Vehicles ─────────────────────────────────────────────────
    suspend fun getVehicles(): List<Vehicle> {
        val data = SupervisorApi.get("/api/vehicles")
        return parseDataArray(data, "vehicles", "items").objects().map { parseVehicle(it) }
    }

    suspend fun getVehicle(id: String): Vehicle {
        val data = SupervisorApi.get("/api/vehicles/$id")
        return parseVehicle(parseDataObject(data))
    }

    // ── Estimates ─────────────────────────────────────────────────
    suspend fun getEstimates(): List<Estimate> {
        val data = SupervisorApi.get("/api/estimates")
        return parseDataArray(data, "estimates", "items").objects().map { parseEstimate(it) }
    }

    suspend fun getEstimate(id: String): Estimate {
        val data = SupervisorApi.get("/api/estimates/$id")
        return parseEstimate(parseDataObject(data))
    }

    suspend fun setEstimateStatus(id: String, status: String) {
        SupervisorApi.patch("/api/estimates/$id/status", JSONObject().put("status", status))
    }

    /** AI-assisted estimate generation — returns the raw `data` object. */
    suspend fun aiGenerateEstimate(photoDataUris: List<String>, notes: String? = null): JSONObject {
        // Each data URI becomes one string element of the "photos" array. Notes are added only
        // when they are not blank.
        val body = JSONObject().put("photos", JSONArray(photoDataUris)).apply {
            if (!notes.isNullOrBlank()) put("notes", notes)
        }
        // The result is returned unparsed, so the caller interprets the generated estimate's
        // fields.
        return parseDataObject(SupervisorApi.post("/api/estimates/ai-generate", body))
    }

    suspend fun moveEstimateToShopFloor(id: String) {
        // The route needs no input beyond the id in the path, so an empty JSON object is posted.
        SupervisorApi.post("/api/estimates/$id/move-to-shop-floor", JSONObject())
    }

    // ── Employees ────────────────────────────────────────────────
    suspend fun getActiveEmployees(): List<Employee> {
        val data = SupervisorApi.get("/api/employees/active")
        return parseDataArray(data, "employees", "items").objects().map { parseEmployee(it) }
    }

    // ── Shop Wall ────────────────────────────────────────────────
    /** Shop-wall folders for the given scope. */
    suspend fun getShopWallFolders(scope: String): List<ShopWallFolder> {
        val data = SupervisorApi.get("/api/shop-wall?scope=$scope")
        // parseDataArray receives no key names here, unlike the other list reads.
        return parseDataArray(data).objects().map { parseShopWallFolder(it) }
    }

    suspend fun getVehicleFolder(vehicleId: String): VehicleFolder {
        val data = SupervisorApi.get("/api/shop-wall/$vehicleId")
        return parseVehicleFolder(parseDataObject(data))
    }

    /** Returns the document's `dataUri`. */
    suspend fun getDocumentDataUri(id: String): String {
        val data = SupervisorApi.get("/api/documents/$id")
        // The dataUri value is read through firstString with a single candidate key.
        return parseDataObject(data).firstString(arrayOf("dataUri"))
    }

    // ── Notifications ─────────────────────────────────────────────
    suspend fun getNotifications(): List<AppNotification> {
        val data = SupervisorApi.get("/api/notifications")
        return parseDataArray(data, "notifications", "items").objects().map { parseNotification(it) }
    }

    suspend fun markNotificationRead(id: String) {
        SupervisorApi.post("/api/notifications/$id/read", JSONObject())
    }

    suspend fun getNotifPrefs(): NotifPrefs {
        val data = SupervisorApi.get("/api/notifications/preferences")
        val o = parseDataObject(data)
        // Each preference defaults to true when its key is missing. The values are passed by
        // position in the order phaseChange, partsReceived, statusChange, so they must match
        // NotifPrefs' constructor order.
        return NotifPrefs(
            o.optBoolean("phaseChange", true),
            o.optBoolean("partsReceived", true),
            o.optBoolean("statusChange", true),
        )
    }

    suspend fun setNotifPrefs(p: NotifPrefs) {
        val body = JSONObject()
            .put("phaseChange", p.phaseChange)
            .put("partsReceived", p.partsReceived)
            .put("statusChange", p.statusChange)
        // PUT sends all three flags together, so every call writes the full preference set rather
        // than a single change.
        SupervisorApi.put("/api/notifications/preferences", body)
    }

    // ── Messaging ─────────────────────────────────────────────────
    suspend fun getConversations(): List<Conversation> {
        val data = SupervisorApi.get("/api/messaging")
        return parseDataArray(data, "conversations", "items").objects().map { parseConversation(it) }
    }

    /** `data` is a plain array, or an object holding it under `messages` or `items`. */
    suspend fun getConversationMessages(id: String): List<ChatMessage> {
        // The reply is parsed directly instead of through the shared helpers because "data" can
        // have more than one shape. JSONObject(String) throws JSONException if the body is not a
        // JSON object.
        val raw = JSONObject(SupervisorApi.get("/api/messaging/$id"))
        // If "data" is an object, "messages" wins over "items". A missing "data", or one of any
        // other type, yields no messages.
        val arr: JSONArray = when (val d = raw.opt("data")) {
            is JSONArray -> d
            is JSONObject -> d.optJSONArray("messages") ?: d.optJSONArray("items") ?: JSONArray()
            else -> JSONArray()
        }
        return arr.objects().map { parseChatMessage(it) }
    }

    suspend fun sendMessage(conversationId: String, message: String, employeeName: String = "") {
        // With the default, "employeeName" is still sent, holding an empty string.
        SupervisorApi.post(
            "/api/messaging/$conversationId",
            JSONObject().put("content", message).put("employeeName", employeeName),
        )
    }

    suspend fun getMessageableVehicles(): List<MessageableVehicle> {
        val data = SupervisorApi.get("/api/messaging/vehicles")
        return parseDataArray(data, "vehicles", "items").objects().map { parseMessageableVehicle(it) }
    }

    suspend fun startVehicleThread(vehicleId: String): Conversation {
        // Unlike the other posts, the reply is kept, because it carries the conversation that was
        // created or found.
        val data = SupervisorApi.post(
            "/api/messaging/start",
            JSONObject().put("vehicleId", vehicleId),
        )
        return parseConversation(parseDataObject(data))
    }

    /** Returns the `sent` count from the response, or 0. */
    suspend fun broadcast(content: String, employeeName: String): Int {
        val data = SupervisorApi.post(
            "/api/messaging/broadcast",
            JSONObject().put("content", content).put("employeeName", employeeName),
        )
        // optInt returns 0 when "sent" is missing or not numeric, so a reply without a count looks
        // the same as one that reports zero.
        return parseDataObject(data).optInt("sent", 0)
    }
}
