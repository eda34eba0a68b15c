/*
 * Keeps one user ID and password pair under fixed keys, and each save overwrites the previous
 * pair. Every call opens the preferences again through prefs. prefs first tries the encrypted file
 * with an AES-256-GCM master key; if that setup throws, it switches to a separate private plain
 * file.
 */
package com.mivenex.supervisor.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * The last password sign-in's user ID and password, kept for fingerprint sign-in. Encrypted
 * preferences, falling back to plain ones where the keystore is unavailable, as SessionManager does.
 */
object BiometricCredentialsStore {
    private const val KEY_USER_ID = "user_id"
    private const val KEY_PASSWORD = "password"

    data class Credentials(val userId: String, val password: String)

    fun save(context: Context, userId: String, password: String) {
        /**
         * apply writes in the background and reports no failure to the caller.
         */
        prefs(context).edit().putString(KEY_USER_ID, userId).putString(KEY_PASSWORD, password).apply()
    }

    fun load(context: Context): Credentials? {
        val prefs = prefs(context)
        // A user ID stored without a password counts as no credentials.
        val userId = prefs.getString(KEY_USER_ID, null) ?: return null
        val password = prefs.getString(KEY_PASSWORD, null) ?: return null
        return Credentials(userId, password)
    }

    private fun prefs(context: Context): SharedPreferences = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "supervisor_biometric_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        // The two files have different names, so a pair saved while falling back is not seen once
        // encryption works again, and the reverse holds too.
        Log.e("BiometricCredentials", "EncryptedSharedPreferences unavailable: ${e.message}")
        context.getSharedPreferences("supervisor_biometric_prefs_fallback", Context.MODE_PRIVATE)
    }
}
