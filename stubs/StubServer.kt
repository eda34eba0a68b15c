/*
 * STAND-IN: a small working replacement of the shop's web API server, for running and testing the
 * app here (the real server can't be had). It serves every route that Repository.kt and
 * SupervisorApi call, on an in-memory store seeded from stubs/seed.json; writes change what later
 * reads return. /api/estimates/ai-generate is a plain stand-in for the AI damage analysis.
 * Listens on 127.0.0.1 only. Run alone: see README.md.
 */
package com.mivenex.supervisor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves a JSON HTTP API on the loopback address, backed by one in-memory JSONObject loaded from
 * seed.json, so each write changes what later reads return. Requests are accepted only after
 * start() registers the handler. The handler returns generated PNGs for /photos/ paths without any
 * token check. Other requests go to route(), which runs while holding the lock on data; results
 * come back as {"data": ...}, and errors as {"message": ...} with the ApiError code, or 400 for
 * any other exception. Login and refresh issue an access token that expires after
 * accessTokenLifetimeMillis and a refresh token that can be used once. Every other route first
 * needs a valid Bearer access token.
 */
class StubServer(port: Int = 0, private val accessTokenLifetimeMillis: Long = 15 * 60_000L) {
    /** The whole store; tests read it to see what the server holds. Guarded by itself. */
    val data = JSONObject(StubServer::class.java.getResourceAsStream("/seed.json")!!.reader().readText())

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val accessTokens = mutableMapOf<String, Pair<String, Long>>() // token -> (userId, expiry)
    private val refreshTokens = mutableMapOf<String, String>() // token -> userId
    private var nextId = 1

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    fun start(): StubServer {
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.executor = Executors.newCachedThreadPool()
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    /** Ends every session elsewhere: refresh tokens stop working. */
    fun revokeRefreshTokens() = synchronized(data) { refreshTokens.clear() }

    private class ApiError(val code: Int, message: String) : Exception(message)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trimEnd('/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = ex.requestBody.reader().readText()
        try {
            if (path.startsWith("/photos/")) {
                return send(ex, 200, png(path.substringAfterLast('/')), "image/png")
            }
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            val result = synchronized(data) { route(ex.requestMethod, path.split('/').drop(1), query, body, ex) }
            send(ex, 200, JSONObject().put("data", result).toString().toByteArray(), "application/json")
        } catch (e: ApiError) {
            send(ex, e.code, JSONObject().put("message", e.message).toString().toByteArray(), "application/json")
        } catch (e: Exception) {
            send(ex, 400, JSONObject().put("message", "Bad request: ${e.message}").toString().toByteArray(), "application/json")
        }
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun route(method: String, s: List<String>, q: Map<String, String>, body: JSONObject, ex: HttpExchange): Any {
        val route = "$method ${s.joinToString("/")}"
        when (route) {
            "POST api/auth/login" -> return login(body)
            "POST api/auth/refresh" -> return refresh(body)
        }
        val user = authenticate(ex)
        val id = s.getOrNull(2).orEmpty()
        return when {
            route == "POST api/auth/change-password" -> changePassword(user, body)
            route == "GET api/jobs" -> arr("jobs").objects().map { jobView(it) }.toJsonArray()
            s.size == 4 && route.startsWith("GET api/jobs/") && s[3] == "phases" ->
                JSONObject().put("phases", JSONArray(find("jobs", id).getJSONArray("phases").objects().map { phaseView(it) }))
            route.matches(Regex("POST api/jobs/phases/[^/]+/(assign|approve|return)")) -> phaseAction(s[3], s[4], body)
            route.matches(Regex("GET api/mobile/technician/phases/[^/]+")) -> phaseDetail(s[4])
            route.matches(Regex("GET api/mobile/technician/phases/[^/]+/parts")) ->
                JSONObject().put("parts", findPhase(s[4]).second.optJSONArray("parts") ?: JSONArray())
            route == "GET api/shop-floor/activity" -> activity(q["unreadOnly"] == "true", q["limit"]?.toIntOrNull() ?: 50)
            route == "POST api/shop-floor/activity/ack" -> ackActivity(body.optJSONArray("ids"))
            route == "GET api/issue-reports" -> JSONObject().put("items", arr("issueReports").objects()
                .filter { issueMatches(it.getString("status"), q["status"]) }.map { withVehicle(it) }.toJsonArray())
            route.matches(Regex("PATCH api/issue-reports/[^/]+")) -> setIssueStatus(id, body)
            route == "GET api/vehicles" -> JSONObject().put("vehicles", arr("vehicles"))
            route.matches(Regex("GET api/vehicles/[^/]+")) -> find("vehicles", id)
            route == "GET api/estimates" -> JSONObject().put("estimates", arr("estimates").objects().map { withVehicle(it) }.toJsonArray())
            route == "POST api/estimates/ai-generate" -> aiGenerate(body)
            route.matches(Regex("GET api/estimates/[^/]+")) -> withVehicle(find("estimates", id))
            route.matches(Regex("PATCH api/estimates/[^/]+/status")) -> setEstimateStatus(id, body)
            route.matches(Regex("POST api/estimates/[^/]+/move-to-shop-floor")) -> moveToShopFloor(id)
            route == "GET api/employees/active" -> JSONObject().put("employees",
                arr("employees").objects().filter { it.optBoolean("active") }.toJsonArray())
            route == "GET api/shop-wall" -> shopWall(q["scope"] ?: "active")
            route.matches(Regex("GET api/shop-wall/[^/]+")) -> folder(id)
            route.matches(Regex("GET api/documents/[^/]+")) ->
                JSONObject().put("id", id).put("dataUri", dataUri(find("documents", id).getString("name") + id))
            route == "GET api/notifications" -> JSONObject().put("notifications", arr("notifications"))
            route.matches(Regex("POST api/notifications/[^/]+/read")) -> find("notifications", id).put("isRead", true)
            route == "GET api/notifications/preferences" -> data.getJSONObject("preferences")
            route == "PUT api/notifications/preferences" -> setPreferences(body)
            route == "GET api/messaging" -> JSONObject().put("conversations", arr("conversations").objects().map { conversationView(it) }.toJsonArray())
            route == "GET api/messaging/vehicles" -> JSONObject().put("vehicles", messageableVehicles().map { v ->
                JSONObject().put("vehicleId", v.getString("id")).put("vehicleInfo", vehicleInfo(v))
                    .put("customerName", v.getString("customerName")).put("customerPhone", v.optString("customerPhone"))
                    .put("currentStage", currentStage(v.getString("id")))
                    .put("conversationId", conversationOf(v.getString("id"))?.getString("id") ?: JSONObject.NULL)
            }.toJsonArray())
            route == "POST api/messaging/start" -> conversationView(startConversation(required(body, "vehicleId")))
            route == "POST api/messaging/broadcast" -> broadcast(required(body, "content"), body.optString("employeeName"))
            route.matches(Regex("GET api/messaging/[^/]+")) ->
                JSONObject().put("messages", find("conversations", id).put("unreadCount", 0).getJSONArray("messages"))
            route.matches(Regex("POST api/messaging/[^/]+")) -> {
                val message = outbound(required(body, "content"), body.optString("employeeName"))
                find("conversations", id).getJSONArray("messages").put(message)
                message
            }
            else -> throw ApiError(404, "No route for $method /${s.joinToString("/")}")
        }
    }

    // ── Auth ──────────────────────────────────────────────────────
    private fun login(body: JSONObject): JSONObject {
        val userId = required(body, "userId")
        val password = required(body, "password")
        val user = arr("users").objects().firstOrNull { it.getString("userId").equals(userId, ignoreCase = true) }
        if (user == null || user.getString("password") != password) throw ApiError(401, "Invalid user ID or password")
        return issueTokens(user.getString("userId")).apply {
            for (key in listOf("employeeId", "shopId", "role", "firstName", "lastName", "permissions", "mustChangePassword")) {
                put(key, user.get(key))
            }
        }
    }

    private fun refresh(body: JSONObject): JSONObject {
        val userId = refreshTokens.remove(required(body, "refreshToken"))
            ?: throw ApiError(401, "Refresh token is invalid or revoked")
        return issueTokens(userId)
    }

    private fun issueTokens(userId: String): JSONObject {
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        accessTokens[access] = userId to System.currentTimeMillis() + accessTokenLifetimeMillis
        refreshTokens[refresh] = userId
        return JSONObject().put("token", access).put("refreshToken", refresh)
    }

    private fun authenticate(ex: HttpExchange): JSONObject {
        val token = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        val (userId, expiry) = accessTokens[token] ?: throw ApiError(401, "Unauthorized")
        if (System.currentTimeMillis() > expiry) throw ApiError(401, "Access token expired")
        return arr("users").objects().first { it.getString("userId") == userId }
    }

    private fun changePassword(user: JSONObject, body: JSONObject): JSONObject {
        if (required(body, "currentPassword") != user.getString("password")) throw ApiError(400, "Current password is incorrect")
        val newPassword = required(body, "newPassword")
        if (newPassword.length < 8) throw ApiError(400, "New password must be at least 8 characters")
        user.put("password", newPassword).put("mustChangePassword", false)
        return JSONObject().put("changed", true)
    }

    // ── Jobs and phases ───────────────────────────────────────────
    private fun jobView(job: JSONObject) = withVehicle(JSONObject(job.toString())).apply {
        put("phases", JSONArray(job.getJSONArray("phases").objects().map { phaseView(it) }))
    }

    private fun phaseView(phase: JSONObject) = JSONObject(phase.toString()).apply { remove("parts") }

    private fun findPhase(phaseId: String): Pair<JSONObject, JSONObject> {
        for (job in arr("jobs").objects()) {
            job.getJSONArray("phases").objects().firstOrNull { it.getString("id") == phaseId }?.let { return job to it }
        }
        throw ApiError(404, "Phase $phaseId not found")
    }

    private fun phaseDetail(phaseId: String): JSONObject {
        val (job, phase) = findPhase(phaseId)
        return phaseView(phase).put("jobId", job.getString("id")).put("vehicle", find("vehicles", job.getString("vehicleId")))
    }

    private fun phaseAction(phaseId: String, action: String, body: JSONObject): JSONObject {
        val (_, phase) = findPhase(phaseId)
        when (action) {
            "assign" -> {
                required(body, "employeeId")
                phase.put("technicianName", required(body, "employeeName"))
            }
            else -> {
                if (phase.getString("status") != "AWAITING_APPROVAL") throw ApiError(409, "Phase is not awaiting approval")
                if (action == "approve") {
                    phase.put("status", "APPROVED").put("approvalNotes", body.optString("notes"))
                } else {
                    // Returned to the technician: back in progress, with the reason to act on.
                    phase.put("status", "IN_PROGRESS").put("returnReason", required(body, "reason"))
                }
            }
        }
        return phaseView(phase)
    }

    // ── Activity ──────────────────────────────────────────────────
    private fun activity(unreadOnly: Boolean, limit: Int): JSONObject {
        val all = arr("activity").objects().sortedByDescending { it.getString("createdAt") }
        val items = all.filter { !unreadOnly || !it.getBoolean("isRead") }.take(limit).map { item ->
            val (job, phase) = findPhase(item.getString("phaseId"))
            JSONObject(item.toString()).put("stageName", phase.getString("name"))
                .put("vehicleLabel", label(find("vehicles", job.getString("vehicleId"))))
        }
        return JSONObject().put("items", JSONArray(items)).put("unreadCount", all.count { !it.getBoolean("isRead") })
    }

    private fun ackActivity(ids: JSONArray?): JSONObject {
        val wanted = ids?.let { a -> (0 until a.length()).map { a.getString(it) }.toSet() }
        arr("activity").objects().filter { wanted == null || it.getString("id") in wanted }.forEach { it.put("isRead", true) }
        return JSONObject().put("unreadCount", arr("activity").objects().count { !it.getBoolean("isRead") })
    }

    // ── Issues, estimates ─────────────────────────────────────────
    /** OPEN asks for every report not yet resolved: acknowledged ones are still open. */
    private fun issueMatches(status: String, wanted: String?) =
        wanted == null || status == wanted || (wanted == "OPEN" && status == "ACKNOWLEDGED")

    private fun setIssueStatus(id: String, body: JSONObject): JSONObject {
        val status = required(body, "status")
        if (status !in setOf("OPEN", "ACKNOWLEDGED", "RESOLVED")) throw ApiError(400, "Unknown status $status")
        return find("issueReports", id).put("status", status)
    }

    private fun setEstimateStatus(id: String, body: JSONObject): JSONObject {
        val status = required(body, "status")
        if (status !in setOf("DRAFT", "PENDING", "APPROVED", "REJECTED")) throw ApiError(400, "Unknown status $status")
        return find("estimates", id).put("status", status)
    }

    private fun moveToShopFloor(id: String): JSONObject {
        val estimate = find("estimates", id)
        if (estimate.getString("status") != "APPROVED") throw ApiError(409, "Only approved estimates can move to the shop floor")
        if (estimate.has("jobId")) throw ApiError(409, "Estimate is already on the shop floor")
        val vehicleId = estimate.optString("vehicleId").ifBlank {
            // An AI draft names its vehicle inline: it becomes a vehicle of the shop.
            val v = JSONObject(estimate.optJSONObject("vehicle")?.toString() ?: "{}").put("id", newId("v"))
                .put("customerName", estimate.optString("customerName"))
            arr("vehicles").put(v)
            estimate.put("vehicleId", v.getString("id"))
            v.getString("id")
        }
        val jobId = newId("j")
        val phases = listOf("Teardown", "Repair", "Refinish").mapIndexed { i, name ->
            JSONObject().put("id", newId("p")).put("name", name).put("status", "PENDING")
                .put("technicianName", "").put("sortOrder", i + 1)
        }
        arr("jobs").put(JSONObject().put("id", jobId).put("vehicleId", vehicleId).put("estimateId", id)
            .put("customerName", estimate.optString("customerName")).put("status", "IN_PROGRESS").put("phases", JSONArray(phases)))
        estimate.put("jobId", jobId)
        return JSONObject().put("jobId", jobId)
    }

    /** Stand-in for the AI damage analysis: one line item per photo, priced from the photo's size. */
    private fun aiGenerate(body: JSONObject): JSONObject {
        val photos = body.optJSONArray("images") ?: body.optJSONArray("photos") ?: JSONArray()
        if (photos.length() == 0) throw ApiError(400, "At least one photo is required")
        val vehicle = body.optJSONObject("vehicle") ?: JSONObject()
        val vehicleLabel = label(vehicle).ifBlank { "the vehicle" }
        val lineItems = (0 until photos.length()).map { i ->
            val bytes = Base64.getDecoder().decode(photos.getString(i).substringAfter(','))
            val severity = when {
                bytes.size < 20_000 -> "minor"
                bytes.size < 200_000 -> "moderate"
                else -> "severe"
            }
            val hours = mapOf("minor" to 1.0, "moderate" to 2.5, "severe" to 5.0).getValue(severity)
            val parts = mapOf("minor" to 40.0, "moderate" to 180.0, "severe" to 520.0).getValue(severity)
            JSONObject().put("description", "Damage area ${i + 1} ($severity)").put("laborHours", hours)
                .put("laborRate", 95.0).put("partsCost", parts).put("amount", hours * 95.0 + parts)
        }
        val total = lineItems.sumOf { it.getDouble("amount") }
        val number = "EST-" + (1000 + arr("estimates").length() + 1)
        val customer = body.optJSONObject("customer")
        val customerName = listOf(customer?.optString("firstName"), customer?.optString("lastName"))
            .filter { !it.isNullOrBlank() }.joinToString(" ")
        val estimate = JSONObject().put("id", newId("e")).put("estimateNumber", number).put("status", "DRAFT")
            .put("vehicle", vehicle.takeIf { it.length() > 0 }).put("customerName", customerName).put("total", total)
            .put("createdAt", Instant.now().toString()).put("estimatorName", body.optString("estimatorName"))
            .put("insurance", body.optJSONObject("insurance") ?: JSONObject.NULL).put("lineItems", JSONArray(lineItems))
        arr("estimates").put(estimate)
        val notes = body.optString("notes").let { if (it.isBlank()) "" else " Notes: $it" }
        val analysis = JSONObject()
            .put("summary", "${lineItems.size} damage area${if (lineItems.size == 1) "" else "s"} found on $vehicleLabel.$notes")
            .put("damageAreas", JSONArray(lineItems.map { it.getString("description") }))
        return JSONObject().put("estimate", JSONObject(estimate.toString()).put("grandTotal", total))
            .put("analysis", analysis).put("estimateNumber", number).put("lineItemCount", lineItems.size).put("total", total)
    }

    // ── Shop wall ─────────────────────────────────────────────────
    private fun shopWall(scope: String): JSONArray = arr("jobs").objects().filter { job ->
        val released = job.getString("status") in setOf("COMPLETED", "CLOSED")
        if (scope == "records") released else !released
    }.map { job ->
        val v = find("vehicles", job.getString("vehicleId"))
        JSONObject().put("vehicleId", v.getString("id")).put("label", label(v)).put("vin", v.optString("vin"))
            .put("licensePlate", v.optString("licensePlate")).put("customerName", v.optString("customerName"))
            .put("docCount", documentsOf(v.getString("id")).size).put("releasedAt", job.optLong("releasedAt", 0L))
    }.toJsonArray()

    private fun folder(vehicleId: String): JSONObject {
        val v = find("vehicles", vehicleId)
        val photos = arr("jobs").objects().filter { it.getString("vehicleId") == vehicleId }
            .flatMap { it.getJSONArray("phases").objects() }
            .flatMap { p -> listOf("before", "after").flatMap { side -> p.stringList("${side}PhotoUris").map { "${p.getString("name")} — $side" to it } } }
            .map { (label, uri) -> JSONObject().put("id", uri.substringAfterLast('/')).put("label", label).put("url", dataUri(uri.substringAfterLast('/'))) }
        val estimates = arr("estimates").objects().filter { it.optString("vehicleId") == vehicleId }.map {
            JSONObject().put("id", it.getString("id")).put("name", "${it.getString("estimateNumber")} (${it.getString("status")})")
                .put("printUrl", "/estimates/${it.getString("id")}/print")
        }
        return JSONObject().put("vehicleId", vehicleId).put("label", label(v)).put("vin", v.optString("vin"))
            .put("licensePlate", v.optString("licensePlate")).put("customerName", v.optString("customerName"))
            .put("documents", documentsOf(vehicleId).toJsonArray()).put("photos", photos.toJsonArray())
            .put("estimates", estimates.toJsonArray())
    }

    private fun documentsOf(vehicleId: String) = arr("documents").objects().filter { it.getString("vehicleId") == vehicleId }

    private fun setPreferences(body: JSONObject): JSONObject {
        val prefs = data.getJSONObject("preferences")
        for (key in listOf("phaseChange", "partsReceived", "statusChange")) {
            if (!body.has(key)) throw ApiError(400, "Missing field: $key")
            prefs.put(key, body.getBoolean(key))
        }
        return prefs
    }

    // ── Messaging ─────────────────────────────────────────────────
    private fun messageableVehicles() = arr("vehicles").objects().filter { it.optBoolean("appActivated") }

    private fun conversationOf(vehicleId: String) = arr("conversations").objects().firstOrNull { it.getString("vehicleId") == vehicleId }

    private fun startConversation(vehicleId: String): JSONObject {
        val v = find("vehicles", vehicleId)
        if (!v.optBoolean("appActivated")) throw ApiError(409, "This customer has no activated app")
        return conversationOf(vehicleId) ?: JSONObject().put("id", newId("c")).put("vehicleId", vehicleId)
            .put("unreadCount", 0).put("messages", JSONArray()).also { arr("conversations").put(it) }
    }

    private fun broadcast(content: String, employeeName: String): JSONObject {
        val reached = messageableVehicles()
        reached.forEach { startConversation(it.getString("id")).getJSONArray("messages").put(outbound(content, employeeName)) }
        return JSONObject().put("sent", reached.size)
    }

    private fun outbound(content: String, employeeName: String) = JSONObject().put("id", newId("m"))
        .put("direction", "OUTBOUND").put("content", content).put("senderName", employeeName)
        .put("createdAt", Instant.now().toString())

    private fun conversationView(c: JSONObject): JSONObject {
        val v = find("vehicles", c.getString("vehicleId"))
        val last = c.getJSONArray("messages").objects().lastOrNull()
        return JSONObject().put("id", c.getString("id")).put("vehicleId", v.getString("id"))
            .put("customerName", v.getString("customerName")).put("vehicleInfo", vehicleInfo(v))
            .put("currentStage", currentStage(v.getString("id"))).put("unreadCount", c.getInt("unreadCount"))
            .put("lastMessage", last?.getString("content") ?: "").put("updatedAt", last?.getString("createdAt") ?: "")
    }

    private fun currentStage(vehicleId: String): String =
        arr("jobs").objects().firstOrNull { it.getString("vehicleId") == vehicleId && it.getString("status") == "IN_PROGRESS" }
            ?.getJSONArray("phases")?.objects()?.firstOrNull { it.getString("status") !in setOf("APPROVED", "COMPLETED") }
            ?.getString("name") ?: ""

    // ── Helpers ───────────────────────────────────────────────────
    private fun arr(name: String): JSONArray = data.getJSONArray(name)

    private fun find(collection: String, id: String): JSONObject =
        arr(collection).objects().firstOrNull { it.optString("id") == id } ?: throw ApiError(404, "Not found: $collection/$id")

    private fun required(body: JSONObject, key: String): String =
        body.optString(key).takeIf { body.has(key) && it.isNotBlank() } ?: throw ApiError(400, "Missing field: $key")

    private fun newId(prefix: String) = prefix + "-new-" + nextId++

    private fun withVehicle(o: JSONObject): JSONObject {
        val copy = JSONObject(o.toString())
        o.optString("vehicleId").takeIf { it.isNotBlank() }?.let { copy.put("vehicle", find("vehicles", it)) }
        return copy
    }

    private fun label(v: JSONObject) = listOf("year", "make", "model").map { v.optString(it) }.filter { it.isNotBlank() }.joinToString(" ")

    private fun vehicleInfo(v: JSONObject) = "${label(v)} · ${v.optString("licensePlate")}"

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun JSONObject.stringList(key: String) = optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()

    private fun List<Any>.toJsonArray() = JSONArray(this)

    /** A small solid-colour PNG whose colour is derived from [name]. */
    private fun png(name: String): ByteArray {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xFFFF) / 65535f, 0.6f, 0.8f))
        g.fillRect(0, 0, 64, 48)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun dataUri(name: String) = "data:image/png;base64," + Base64.getEncoder().encodeToString(png(name))
}

/** Runs the stand-in alone: `[port] [access-token lifetime in seconds]`. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val lifetime = args.getOrNull(1)?.toLongOrNull() ?: 900L
    val server = StubServer(port, lifetime * 1000).start()
    println("Stub shop API listening on ${server.baseUrl} (users: sup1 / Super#2026, qc1 / Quality#2026, new1 / TempPass1)")
}
