/*
 * Fetches the server's version descriptor over HTTP on the IO dispatcher and parses it with Gson,
 * turning every failure into null.
 */
package com.talvibex.ytarchive.data

import com.google.gson.Gson
import com.talvibex.ytarchive.data.models.VersionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object UpdateChecker {
    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * Ambil info versi terbaru dari server.
     * Return null jika gagal (request error, response tidak sukses, atau body kosong).
     */
    suspend fun fetchVersionInfo(serverRoot: String): VersionInfo? = withContext(Dispatchers.IO) {
        return@withContext try {
            // The path is appended directly to the root, so a root ending in a slash yields a
            // doubled slash.
            val url = "$serverRoot/youtube/version.json"
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val body = response.body?.string() ?: return@withContext null
                gson.fromJson(body, VersionInfo::class.java)
            }
        } catch (_: Exception) {
            // Network and parse exceptions both end here, so callers cannot tell which kind of
            // failure happened.
            null
        }
    }
}
