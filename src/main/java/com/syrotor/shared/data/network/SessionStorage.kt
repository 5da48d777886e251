/*
 * Persists an auth token and a JSON-encoded user in key-value settings; saveSession writes both,
 * the getters read them back, and clearSession removes both keys.
 */
package com.syrotor.shared.data.network

import com.russhwolf.settings.Settings
import com.syrotor.shared.data.model.User
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

class SessionStorage(private val settings: Settings) {

    companion object {
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_USER = "auth_user"
    }

    fun saveSession(token: String, user: User) {
        settings.putString(KEY_TOKEN, token)
        settings.putString(KEY_USER, Json.encodeToString(User.serializer(), user))
    }

    fun getToken(): String? = settings.getStringOrNull(KEY_TOKEN)

    fun getUser(): User? {
        val json = settings.getStringOrNull(KEY_USER) ?: return null
        // A stored user string that fails to decode yields null rather than throwing.
        return try { Json.decodeFromString(User.serializer().nullable, json) } catch (e: Exception) { null }
    }

    /**
     * A stored but empty token still counts as logged out.
     */
    val isLoggedIn: Boolean get() = !getToken().isNullOrEmpty()

    fun clearSession() {
        settings.remove(KEY_TOKEN)
        settings.remove(KEY_USER)
    }
}
