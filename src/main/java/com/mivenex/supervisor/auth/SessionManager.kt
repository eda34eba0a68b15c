/*
 * Persists the signed-in session and the server base URL in preferences, and keeps SupervisorApi's
 * base URL and tokens matched to what is stored. Construction opens the encrypted store, or a
 * private plain one if that fails. It then pushes the stored base URL, registers write-back of
 * refreshed tokens, and restores tokens from any saved session.
 */
package com.mivenex.supervisor.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.mivenex.supervisor.api.SupervisorApi

class SessionManager(context: Context) {

    /**
     * Property initializers and init blocks run in declaration order, so prefs exists before init
     * reads it.
     */
    private val prefs: SharedPreferences = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "supervisor_secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        // Fall back to plain preferences when the keystore-backed store can't be created
        Log.e("SessionManager", "EncryptedSharedPreferences unavailable: ${e.message}")
        context.getSharedPreferences("supervisor_prefs_fallback", Context.MODE_PRIVATE)
    }

    init {
        SupervisorApi.setBaseUrl(getBaseUrl())
        // Only the two token keys are rewritten, so the rest of the stored session stays as saved.
        SupervisorApi.setOnTokensRefreshed { newAccess, newRefresh ->
            prefs.edit()
                .putString(KEY_TOKEN, newAccess)
                .putString(KEY_REFRESH, newRefresh)
                .apply()
        }
        // Restores API tokens after a restart; with no stored token, nothing is set.
        loadSession()?.let { SupervisorApi.setTokens(it.token, it.refreshToken) }
    }

    fun getBaseUrl(): String = prefs.getString(KEY_BASE_URL, null)?.takeIf { it.isNotBlank() }
        ?: SupervisorApi.DEFAULT_BASE_URL

    fun setBaseUrl(url: String) {
        // Trims spaces, then every trailing slash, so " host/api// " is stored as "host/api". A
        // blank result is still stored, and getBaseUrl then returns the default.
        val v = url.trim().trimEnd('/')
        prefs.edit().putString(KEY_BASE_URL, v).apply()
        SupervisorApi.setBaseUrl(v.ifBlank { SupervisorApi.DEFAULT_BASE_URL })
    }

    /**
     * apply writes to disk later but updates the in-memory values at once, so a following
     * loadSession already sees this data.
     */
    fun saveSession(session: Session) {
        prefs.edit()
            .putString(KEY_TOKEN, session.token)
            .putString(KEY_REFRESH, session.refreshToken)
            .putString(KEY_EMPLOYEE_ID, session.employeeId)
            .putString(KEY_SHOP_ID, session.shopId)
            .putString(KEY_ROLE, session.role)
            .putString(KEY_FIRST_NAME, session.firstName)
            .putString(KEY_LAST_NAME, session.lastName)
            .putStringSet(KEY_PERMISSIONS, session.permissions)
            .putBoolean(KEY_MUST_CHANGE_PASSWORD, session.mustChangePassword)
            .apply()
        SupervisorApi.setTokens(session.token, session.refreshToken)
    }

    /**
     * Changes only the stored flag; a Session already loaded keeps its old value until loadSession
     * is called again.
     */
    fun setMustChangePassword(value: Boolean) {
        prefs.edit().putBoolean(KEY_MUST_CHANGE_PASSWORD, value).apply()
    }

    fun loadSession(): Session? {
        // The token alone decides whether a session exists; other missing fields become empty
        // strings, an empty set or false.
        val token = prefs.getString(KEY_TOKEN, null) ?: return null
        return Session(
            token = token,
            refreshToken = prefs.getString(KEY_REFRESH, "").orEmpty(),
            employeeId = prefs.getString(KEY_EMPLOYEE_ID, "").orEmpty(),
            shopId = prefs.getString(KEY_SHOP_ID, "").orEmpty(),
            role = prefs.getString(KEY_ROLE, "").orEmpty(),
            firstName = prefs.getString(KEY_FIRST_NAME, "").orEmpty(),
            lastName = prefs.getString(KEY_LAST_NAME, "").orEmpty(),
            permissions = prefs.getStringSet(KEY_PERMISSIONS, emptySet()).orEmpty(),
            mustChangePassword = prefs.getBoolean(KEY_MUST_CHANGE_PASSWORD, false)
        )
    }

    /**
     * The base URL key is not removed, so the chosen server survives sign-out.
     */
    fun clearSession() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_REFRESH)
            .remove(KEY_EMPLOYEE_ID)
            .remove(KEY_SHOP_ID)
            .remove(KEY_ROLE)
            .remove(KEY_FIRST_NAME)
            .remove(KEY_LAST_NAME)
            .remove(KEY_PERMISSIONS)
            .remove(KEY_MUST_CHANGE_PASSWORD)
            .apply()
        SupervisorApi.clearTokens()
    }

    companion object {
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_TOKEN = "token"
        private const val KEY_REFRESH = "refresh_token"
        private const val KEY_EMPLOYEE_ID = "employee_id"
        private const val KEY_SHOP_ID = "shop_id"
        private const val KEY_ROLE = "role"
        private const val KEY_FIRST_NAME = "first_name"
        private const val KEY_LAST_NAME = "last_name"
        private const val KEY_PERMISSIONS = "permissions"
        private const val KEY_MUST_CHANGE_PASSWORD = "must_change_password"
    }
}
