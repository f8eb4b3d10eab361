/*
 * Builds the API client for a server address that is set at runtime, and turns relative media
 * paths into full URLs on that server. A single OkHttp client is shared by every Retrofit service
 * it creates, and it adds the session's bearer token to each request when one exists. update must
 * run before api(), which throws until then.
 */
package com.talvibex.ytarchive.data

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds a Retrofit/OkHttp stack whose base URL can be (re)configured at runtime.
 */
class NetworkModule(private val sessionManager: SessionManager) {

    @Volatile
    private var apiService: ApiService? = null

    @Volatile
    private var serverRoot: String? = null

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = sessionManager.currentToken()
            // The token is read on every request, so signing in or out takes effect without
            // rebuilding the client.
            val request = if (token != null) {
                chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $token")
                    .build()
            } else {
                chain.request()
            }
            chain.proceed(request)
        }
        .build()

    @Synchronized
    fun update(baseUrl: String) {
        val root = baseUrl.trim().trimEnd('/')
        if (root == serverRoot) return
        // Retrofit requires a base URL ending in a slash, which this suffix provides.
        val apiBase = "$root/youtube/api/"
        apiService = Retrofit.Builder()
            .baseUrl(apiBase)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        serverRoot = root
    }

    fun api(): ApiService = apiService
        ?: error("Server URL not configured yet")

    val isConfigured: Boolean get() = apiService != null

    fun currentServerRootOrNull(): String? = serverRoot

    /**
     * Resolves a server-relative media path (e.g. "/youtube/stream/abc") into a full URL.
     * Absolute http(s) URLs are returned unchanged; null or blank paths give "".
     */
    fun mediaUrl(path: String?): String {
        return if (path.isNullOrBlank()) ""
        else if (path.startsWith("http://") || path.startsWith("https://")) path
        else (serverRoot ?: return path) + (if (path.startsWith("/")) path else "/$path")
    }
}
