package com.mivenex.supervisor.api

import com.mivenex.supervisor.data.firstString
import com.mivenex.supervisor.data.parseDataObject
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * The shop's web API client. JSON in and out, `Authorization: Bearer <access token>` on every
 * call after login; a 401 refreshes the token pair once and repeats the call.
 */
object SupervisorApi {
    const val DEFAULT_BASE_URL = "http://localhost:8080"

    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:")
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    // AI analysis can take minutes.
    private val longRunningClient = client.newBuilder().readTimeout(5, TimeUnit.MINUTES).build()

    /**
     * Where calls run. Tests under Robolectric run them on the caller's thread: their Compose
     * dispatcher would otherwise resume the screens' coroutines on this pool instead of the main thread.
     */
    internal var callContext: CoroutineContext = Dispatchers.IO

    @Volatile private var baseUrl = DEFAULT_BASE_URL
    @Volatile private var accessToken: String? = null
    @Volatile private var refreshToken: String? = null
    @Volatile private var onTokensRefreshed: ((String, String) -> Unit)? = null

    /** Called when a refresh fails: the session has ended and the user must sign in again. */
    @Volatile var onSessionExpired: (() -> Unit)? = null

    data class LoginResponse(
        val token: String,
        val refreshToken: String,
        val employeeId: String,
        val shopId: String,
        val role: String,
        val firstName: String,
        val lastName: String,
        val permissions: List<String>,
        val mustChangePassword: Boolean,
    )

    fun setBaseUrl(url: String) {
        baseUrl = url.trim().trimEnd('/')
    }

    fun setTokens(access: String, refresh: String) {
        accessToken = access
        refreshToken = refresh
    }

    fun clearTokens() {
        accessToken = null
        refreshToken = null
    }

    fun setOnTokensRefreshed(callback: (String, String) -> Unit) {
        onTokensRefreshed = callback
    }

    suspend fun login(userId: String, password: String): LoginResponse {
        val body = JSONObject().put("userId", userId).put("password", password)
        val d = parseDataObject(send(client, "POST", "/api/auth/login", body, authorized = false))
        val permissions = d.optJSONArray("permissions") ?: JSONArray()
        return LoginResponse(
            token = d.firstString(arrayOf("token", "accessToken")),
            refreshToken = d.firstString(arrayOf("refreshToken")),
            employeeId = d.firstString(arrayOf("employeeId", "id")),
            shopId = d.firstString(arrayOf("shopId")),
            role = d.firstString(arrayOf("role")),
            firstName = d.firstString(arrayOf("firstName")),
            lastName = d.firstString(arrayOf("lastName")),
            permissions = (0 until permissions.length()).map { permissions.optString(it) },
            mustChangePassword = d.optBoolean("mustChangePassword", false),
        )
    }

    suspend fun get(path: String): String = send(client, "GET", path, null)

    suspend fun post(path: String, body: JSONObject): String = send(client, "POST", path, body)

    suspend fun patch(path: String, body: JSONObject): String = send(client, "PATCH", path, body)

    suspend fun put(path: String, body: JSONObject): String = send(client, "PUT", path, body)

    suspend fun postLongRunning(path: String, body: JSONObject): String =
        send(longRunningClient, "POST", path, body)

    /** A relative photo path resolved against the server; absolute and data: URIs as they are. */
    fun absoluteUrl(uri: String): String =
        if (SCHEME.containsMatchIn(uri)) uri
        else "$baseUrl/${uri.trimStart('/')}"

    private suspend fun send(
        http: OkHttpClient,
        method: String,
        path: String,
        body: JSONObject?,
        authorized: Boolean = true,
    ): String = withContext(callContext) {
        val usedToken = accessToken
        var response = execute(http, method, path, body, authorized)
        if (response.code == 401 && authorized) {
            response.close()
            if (!refreshTokens(usedToken)) {
                onSessionExpired?.invoke()
                throw IOException("Session expired. Please sign in again.")
            }
            response = execute(http, method, path, body, authorized)
        }
        response.use {
            val text = it.body?.string().orEmpty()
            if (!it.isSuccessful) throw IOException(errorMessage(text, it.code))
            text
        }
    }

    private fun execute(
        http: OkHttpClient,
        method: String,
        path: String,
        body: JSONObject?,
        authorized: Boolean,
    ): Response {
        val request = Request.Builder()
            .url(baseUrl + path)
            .method(method, body?.toString()?.toRequestBody(JSON))
        if (authorized) accessToken?.let { request.header("Authorization", "Bearer $it") }
        return http.newCall(request.build()).execute()
    }

    /**
     * Trades the refresh token for a new pair. Synchronized, so concurrent 401s refresh once: a
     * caller whose token was already replaced meanwhile just repeats its call.
     */
    @Synchronized
    private fun refreshTokens(usedToken: String?): Boolean {
        if (accessToken != null && accessToken != usedToken) return true
        val refresh = refreshToken ?: return false
        return try {
            execute(client, "POST", "/api/auth/refresh", JSONObject().put("refreshToken", refresh), false).use {
                val d = parseDataObject(it.body?.string().orEmpty())
                val access = d.firstString(arrayOf("token", "accessToken"))
                if (!it.isSuccessful || access.isBlank()) return false
                val newRefresh = d.firstString(arrayOf("refreshToken"), refresh)
                setTokens(access, newRefresh)
                onTokensRefreshed?.invoke(access, newRefresh)
                true
            }
        } catch (_: Exception) {
            false
        }
    }

    /** The server's "message" or "error", else the status code. */
    private fun errorMessage(body: String, code: Int): String =
        runCatching { JSONObject(body).firstString(arrayOf("message", "error")) }.getOrNull()
            ?.ifBlank { null } ?: "Request failed (HTTP $code)"
}
