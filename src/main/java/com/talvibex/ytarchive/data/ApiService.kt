/*
 * Declares the server's HTTP endpoints as a Retrofit interface, with paths resolved against
 * whatever base URL the Retrofit instance was built with. Every method is a suspend function that
 * returns the decoded response body. Retrofit throws HttpException on non-2xx replies, so callers
 * must catch failures instead of checking a status. Query parameters passed as null are left out
 * of the URL, so optional filters such as search and channel need only be omitted.
 */
package com.talvibex.ytarchive.data

import com.talvibex.ytarchive.data.models.AuthResponse
import com.talvibex.ytarchive.data.models.ChannelVideosResponse
import com.talvibex.ytarchive.data.models.ChannelsResponse
import com.talvibex.ytarchive.data.models.DownloadOptionsResponse
import com.talvibex.ytarchive.data.models.HistoryResponse
import com.talvibex.ytarchive.data.models.LikedResponse
import com.talvibex.ytarchive.data.models.LoginRequest
import com.talvibex.ytarchive.data.models.MeResponse
import com.talvibex.ytarchive.data.models.NotificationsResponse
import com.talvibex.ytarchive.data.models.PlaylistDetailResponse
import com.talvibex.ytarchive.data.models.PlaylistsResponse
import com.talvibex.ytarchive.data.models.ProgressReportRequest
import com.talvibex.ytarchive.data.models.ProgressReportResponse
import com.talvibex.ytarchive.data.models.QualityResponse
import com.talvibex.ytarchive.data.models.RegisterRequest
import com.talvibex.ytarchive.data.models.StatusResult
import com.talvibex.ytarchive.data.models.SubscribeResponse
import com.talvibex.ytarchive.data.models.UnreadCountResponse
import com.talvibex.ytarchive.data.models.UpdatePreferencesRequest
import com.talvibex.ytarchive.data.models.UpdateProfileResponse
import com.talvibex.ytarchive.data.models.VideoDetailResponse
import com.talvibex.ytarchive.data.models.VideosResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The browsing defaults differ: getVideos pages 24 at a time, while the channel and subscription
 * lists default to 60.
 */
interface ApiService {

    // ── Auth ──────────────────────────────────────────────────────────────────

    @POST("auth/login")
    suspend fun login(@Body req: LoginRequest): AuthResponse

    /**
     * Answers the same AuthResponse shape as login, so both flows can share one handler.
     */
    @POST("auth/register")
    suspend fun register(@Body req: RegisterRequest): AuthResponse

    @GET("auth/me")
    suspend fun me(): MeResponse

    // ── Browsing ─────────────────────────────────────────────────────────────

    @GET("videos")
    suspend fun getVideos(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 24,
        @Query("search") search: String? = null,
        @Query("channel") channel: String? = null,
        @Query("sort") sort: String = "date_desc",
    ): VideosResponse

    @GET("channels")
    suspend fun getChannels(): ChannelsResponse

    /**
     * Retrofit URL-encodes the slug, so slugs with spaces or slashes still form a single path
     * segment.
     */
    @GET("channels/{slug}")
    suspend fun getChannelVideos(
        @Path("slug") slug: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 60,
    ): ChannelVideosResponse

    // ── Video detail ─────────────────────────────────────────────────────────

    @GET("video/{id}")
    suspend fun getVideoDetail(@Path("id") id: String): VideoDetailResponse

    /**
     * The level is sent as a free string, and the server decides which values are valid.
     */
    @GET("videos/{id}/quality")
    suspend fun getQuality(
        @Path("id") id: String,
        @Query("level") level: String,
    ): QualityResponse

    @GET("videos/{id}/download_options")
    suspend fun getDownloadOptions(@Path("id") id: String): DownloadOptionsResponse

    // ── User actions ─────────────────────────────────────────────────────────

    @POST("videos/{id}/progress")
    suspend fun reportProgress(
        @Path("id") id: String,
        @Body req: ProgressReportRequest,
    ): ProgressReportResponse

    /**
     * No body is sent, so the server alone decides the new state. Calling this twice in a row
     * therefore runs the action twice.
     */
    @POST("videos/{id}/like")
    suspend fun toggleLike(@Path("id") id: String): StatusResult

    /**
     * Like toggleLike, this sends no body. The resulting state comes back in SubscribeResponse.
     */
    @POST("channels/{slug}/subscribe")
    suspend fun toggleSubscribe(@Path("slug") slug: String): SubscribeResponse

    /**
     * Both this and getContinueWatching decode into HistoryResponse, so one list renderer can
     * serve both.
     */
    @GET("videos/history")
    suspend fun getHistory(): HistoryResponse

    @GET("videos/continue_watching")
    suspend fun getContinueWatching(): HistoryResponse

    @GET("videos/liked")
    suspend fun getLiked(): LikedResponse

    /**
     * Answers the same VideosResponse as getVideos, but uses the larger default page size of 60.
     */
    @GET("videos/subscriptions")
    suspend fun getSubscriptionVideos(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 60,
    ): VideosResponse

    // ── Clear Watch History ──────────────────────────────────────────────────

    @POST("videos/history/clear")
    suspend fun clearHistory(): StatusResult

    // ── Preferences ──────────────────────────────────────────────────────────

    @POST("user/profile")
    suspend fun updatePreferences(@Body req: UpdatePreferencesRequest): UpdateProfileResponse

    // ── Playlists ────────────────────────────────────────────────────────────

    @GET("playlists/mine")
    suspend fun getMyPlaylists(): PlaylistsResponse

    /**
     * Playlist ids are Ints, whereas video ids elsewhere in this interface are Strings.
     */
    @GET("playlists/{id}")
    suspend fun getPlaylist(@Path("id") id: Int): PlaylistDetailResponse

    /**
     * The channel is addressed by slug here, just as in getChannelVideos.
     */
    @GET("channels/{slug}/playlists")
    suspend fun getChannelPlaylists(@Path("slug") slug: String): PlaylistsResponse

    /** Body {"title": ...}; answers the new, empty playlist. */
    @POST("playlists")
    suspend fun createPlaylist(@Body body: Map<String, String>): PlaylistDetailResponse

    /** Body {"video_id": ...}; answers the playlist with its videos. */
    @POST("playlists/{id}/videos")
    suspend fun addToPlaylist(@Path("id") id: Int, @Body body: Map<String, String>): PlaylistDetailResponse

    // ── Notifications ────────────────────────────────────────────────────────

    @GET("notifications")
    suspend fun getNotifications(): NotificationsResponse

    /**
     * This gives a count only, without fetching the notification list.
     */
    @GET("notifications/unread_count")
    suspend fun getUnreadNotificationCount(): UnreadCountResponse

    /**
     * No ids are sent, so this call cannot pick out individual notifications.
     */
    @POST("notifications/read")
    suspend fun markNotificationsRead(): StatusResult
}
