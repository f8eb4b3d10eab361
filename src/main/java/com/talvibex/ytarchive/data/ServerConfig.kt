package com.talvibex.ytarchive.data

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Keeps the server address the user signed in to. The flow starts with the stored value, null
 * until a first sign-in succeeds.
 */
class ServerConfig(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("server_config", Context.MODE_PRIVATE)

    private val serverUrl = MutableStateFlow(prefs.getString(KEY_SERVER_URL, null))

    val serverUrlFlow: StateFlow<String?> = serverUrl

    fun setServerUrl(url: String) {
        prefs.edit().putString(KEY_SERVER_URL, url).apply()
        serverUrl.value = url
    }

    companion object {
        private const val KEY_SERVER_URL = "server_url"
    }
}
