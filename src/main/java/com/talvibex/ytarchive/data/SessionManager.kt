package com.talvibex.ytarchive.data

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.talvibex.ytarchive.data.models.UserInfo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Keeps the signed-in token and user across restarts. A stored user that can't be parsed reads as
 * signed out.
 */
class SessionManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val gson = Gson()

    private val state = MutableStateFlow(load())

    val authState: StateFlow<AuthState> = state

    private fun load(): AuthState {
        val token = prefs.getString(KEY_TOKEN, null)
        val user = runCatching { gson.fromJson(prefs.getString(KEY_USER, null), UserInfo::class.java) }.getOrNull()
        return if (token != null && user != null) AuthState.LoggedIn(token, user) else AuthState.LoggedOut
    }

    /** Read by the network interceptor on every request. */
    fun currentToken(): String? = (state.value as? AuthState.LoggedIn)?.token

    fun saveSession(token: String, user: UserInfo) {
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USER, gson.toJson(user)).apply()
        state.value = AuthState.LoggedIn(token, user)
    }

    fun clearSession() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER).apply()
        state.value = AuthState.LoggedOut
    }

    /** Changes only the signed-in user's autoplay flags; signed out, nothing is written. */
    fun updatePreferences(autoplay: Boolean, autoplayNext: Boolean) {
        val current = state.value as? AuthState.LoggedIn ?: return
        saveSession(current.token, current.user.copy(autoplay = autoplay, autoplay_next = autoplayNext))
    }

    companion object {
        private const val KEY_TOKEN = "token"
        private const val KEY_USER = "user"
    }
}
