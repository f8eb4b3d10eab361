/*
 * Holds Compose-observable screen state for the app and fills it by calling the API from the
 * network module inside viewModelScope coroutines. Most load methods follow one pattern: set their
 * state to Loading, await the call, then store Success or an Error carrying the exception message,
 * so screens read the properties while only this class writes them. Shared objects come from the
 * application instance, and auth status is the session manager's flow. Likes, subscriptions and
 * video preferences change locally first and are rolled back when the server call fails. Downloads
 * come from the local manifest rather than the network and are re-read after each start or
 * removal.
 */
package com.talvibex.ytarchive.ui

import android.app.Application
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talvibex.ytarchive.YtArchiveApp
import com.talvibex.ytarchive.data.AppPrefs
import com.talvibex.ytarchive.data.AuthState
import com.talvibex.ytarchive.data.DownloadManifest
import com.talvibex.ytarchive.data.NetworkModule
import com.talvibex.ytarchive.data.ServerConfig
import com.talvibex.ytarchive.data.SessionManager
import com.talvibex.ytarchive.data.VideoDownloader
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.ChannelVideosResponse
import com.talvibex.ytarchive.data.models.DownloadedVideo
import com.talvibex.ytarchive.data.models.LoginRequest
import com.talvibex.ytarchive.data.models.Playlist
import com.talvibex.ytarchive.data.models.PlaylistDetailResponse
import com.talvibex.ytarchive.data.models.ProgressReportRequest
import com.talvibex.ytarchive.data.models.RegisterRequest
import com.talvibex.ytarchive.data.models.UpdatePreferencesRequest
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.data.models.VideoDetailResponse
import com.talvibex.ytarchive.data.models.VideosResponse
import com.talvibex.ytarchive.data.models.VersionInfo
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel backed by the Application.
 * Manages network module, session, and shared state
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast requires the process's Application to be YtArchiveApp; any other Application
     * subclass makes construction throw ClassCastException.
     */
    private val ytApp = application as YtArchiveApp

    val sessionManager: SessionManager = ytApp.sessionManager
    val serverConfig: ServerConfig = ytApp.serverConfig
    val networkModule: NetworkModule = ytApp.networkModule
    val appPrefs: AppPrefs = ytApp.appPrefs
    val downloadManifest: DownloadManifest = ytApp.downloadManifest
    private val videoDownloader: VideoDownloader = ytApp.videoDownloader

    /**
     * Exposed directly from the session manager, so saveSession and clearSession calls below are
     * what move screens between logged-in and logged-out states.
     */
    val authState: StateFlow<AuthState> = sessionManager.authState

    /**
     * Starts as Success rather than Loading so the login screen shows neither a spinner nor an
     * error before the first attempt.
     */
    var loginState by mutableStateOf<UiState<Unit>>(UiState.Success(Unit))
        private set

    var homeState by mutableStateOf<UiState<VideosResponse>>(UiState.Loading)
        private set

    var continueWatching by mutableStateOf<List<Video>>(emptyList())
        private set

    var channelsState by mutableStateOf<UiState<List<Channel>>>(UiState.Loading)
        private set

    var channelState by mutableStateOf<UiState<ChannelVideosResponse>>(UiState.Loading)
        private set

    /** Playlists of the channel last loaded by loadChannel */
    var channelPlaylists by mutableStateOf<List<Playlist>>(emptyList())
        private set

    var myPlaylistsState by mutableStateOf<UiState<List<Playlist>>>(UiState.Loading)
        private set

    var playlistDetailState by mutableStateOf<UiState<PlaylistDetailResponse>>(UiState.Loading)
        private set

    /** ID of the playlist the current video was opened from (null if none) */
    var currentPlaylistId by mutableStateOf<Int?>(null)
        private set

    /**
     * Starts as an empty Success so the search screen shows an empty result list rather than a
     * spinner before any query.
     */
    var searchState by mutableStateOf<UiState<List<Video>>>(UiState.Success(emptyList()))
        private set

    var watchState by mutableStateOf<UiState<VideoDetailResponse>>(UiState.Loading)
        private set

    var historyState by mutableStateOf<UiState<List<Video>>>(UiState.Loading)
        private set

    var likedState by mutableStateOf<UiState<List<Video>>>(UiState.Loading)
        private set

    var subscriptionVideosState by mutableStateOf<UiState<List<Video>>>(UiState.Loading)
        private set

    var downloadedVideos by mutableStateOf<List<DownloadedVideo>>(emptyList())
        private set

    /** Liked video IDs from the me endpoint */
    var likedIds by mutableStateOf<Set<String>>(emptySet())
        private set

    /** Subscribed channel slugs from the me endpoint */
    var subscribedSlugs by mutableStateOf<Set<String>>(emptySet())
        private set

    /** Non-null when a newer app version is available. */
    var updateInfo by mutableStateOf<VersionInfo?>(null)
        private set

    /** Set to true after the user dismisses the prompt this session (don't re-show). */
    private var updateDismissedThisSession = false

    /**
     * loadDownloads runs synchronously before the collector starts, so downloadedVideos is filled
     * as soon as the ViewModel exists, even offline.
     */
    init {
        loadDownloads()

        // Keep the network module in sync with the stored server URL.
        viewModelScope.launch {
            // The collector runs in viewModelScope and so is cancelled when the ViewModel is
            // cleared.
            serverConfig.serverUrlFlow.collect(UrlCollector(this@AppViewModel))
        }
    }

    /** Fetches the server's version info and offers an update when it is newer. */
    internal fun checkForUpdate(serverUrl: String) {
        // Once dismissUpdatePrompt has run, every later check returns here without a network call;
        // the flag lives only in this instance, so a new ViewModel checks again.
        if (updateDismissedThisSession) return
        viewModelScope.launch {
            try {
                // Strictly newer only: a remote versionCode equal to this build's, e.g. 14 vs 14,
                // shows no prompt. A null or older result leaves any existing updateInfo untouched.
                fetchUpdateInfo(serverUrl)
            } catch (e: Exception) {
                // Failures are only logged at debug level; updateInfo is not cleared and no error
                // reaches the UI.
                Log.d("AppViewModel", "Update check failed: ${e.message}")
            }
        }
    }

    internal fun setUpdateInfo(info: VersionInfo) {
        updateInfo = info
    }

    /**
     * Clearing updateInfo hides the prompt now, and the flag stops checkForUpdate from setting it
     * again later in this session.
     */
    fun dismissUpdatePrompt() {
        updateDismissedThisSession = true
        updateInfo = null
    }

    // ── Auth ───────────────────────────────────────────────────────────────────

    fun login(serverUrl: String, username: String, password: String) {
        // Every step runs in one coroutine, so each later step happens only if the earlier ones
        // did not throw.
        viewModelScope.launch {
            loginState = UiState.Loading
            try {
                val cleanUrl = serverUrl.trim()
                // A blank address throws IllegalArgumentException with this message, and the catch
                // below shows it as the login error.
                require(cleanUrl.isNotEmpty()) { "Server address is required" }
                // The network module is pointed at the entered address before api() is fetched, so
                // the login request goes to that server rather than the stored one.
                networkModule.update(cleanUrl)
                val api  = networkModule.api()
                val resp = api.login(LoginRequest(username.trim(), password))
                sessionManager.saveSession(resp.token, resp.user)
                // The URL is stored only after the server accepted the credentials, so a failed
                // login with a mistyped address leaves the saved address unchanged.
                serverConfig.setServerUrl(cleanUrl)
                loginState = UiState.Success(Unit)
                // These calls start their own coroutines and do not hold up loginState, which is
                // already Success.
                loadHome()
                loadChannels()
                refreshMe()
            } catch (e: Exception) {
                // A null exception message falls back to this generic text; otherwise the
                // exception's own message is shown.
                loginState = UiState.Error(
                    e.message ?: "Login failed. Check the server address and try again."
                )
            }
        }
    }

    fun register(serverUrl: String, username: String, password: String, displayName: String) {
        viewModelScope.launch {
            loginState = UiState.Loading
            try {
                val cleanUrl = serverUrl.trim()
                require(cleanUrl.isNotEmpty()) { "Server address is required" }
                networkModule.update(cleanUrl)
                val api  = networkModule.api()
                // display_name is sent as null when blank, e.g. "   " trims to "" and becomes
                // null, while " Ann " becomes "Ann".
                val resp = api.register(
                    RegisterRequest(
                        username    = username.trim(),
                        password    = password,
                        display_name = displayName.trim().ifBlank { null }
                    )
                )
                // Same order as login: session saved, then URL persisted, then state and data
                // loads.
                sessionManager.saveSession(resp.token, resp.user)
                serverConfig.setServerUrl(cleanUrl)
                loginState = UiState.Success(Unit)
                loadHome()
                loadChannels()
                refreshMe()
            } catch (e: Exception) {
                loginState = UiState.Error(
                    e.message ?: "Registration failed. Try a different username."
                )
            }
        }
    }

    /**
     * Only the home, liked and subscribed state is reset here; other screen states keep their last
     * values until their load methods run again.
     */
    fun logout() {
        sessionManager.clearSession()
        homeState = UiState.Loading
        likedIds = emptySet()
        subscribedSlugs = emptySet()
    }

    internal fun refreshMe() {
        viewModelScope.launch {
            // runCatching swallows any failure, so a failed call leaves likedIds and
            // subscribedSlugs as they were.
            runCatching { networkModule.api().me() }.onSuccess { resp ->
                likedIds = resp.likes.toSet()
                subscribedSlugs = resp.subscriptions.toSet()
                // Sync the fresh user info (autoplay, autoplay_next) into the session.
                resp.user?.let { freshUser ->
                    val current = authState.value
                    // The existing token is kept and only the user object is replaced; when the
                    // state is not LoggedIn, e.g. after a logout that raced this call, nothing is
                    // saved.
                    if (current is AuthState.LoggedIn) {
                        sessionManager.saveSession(current.token, freshUser)
                    }
                }
            }
        }
    }

    // ── Home ───────────────────────────────────────────────────────────────────

    fun loadHome() {
        // Returns without changing homeState, so it stays at its previous value, which is Loading
        // before any load and after logout.
        if (!networkModule.isConfigured) return
        viewModelScope.launch {
            homeState = UiState.Loading
            try {
                val resp = networkModule.api().getVideos(
                    page = 1, limit = 40, sort = "date_desc"
                )
                homeState = UiState.Success(resp)
            } catch (e: Exception) {
                homeState = UiState.Error(e.message ?: "Failed to load videos")
            }
        }
        // Runs separately from the videos request, so a failure here only empties continueWatching
        // and never turns homeState into an error.
        viewModelScope.launch {
            continueWatching = runCatching {
                networkModule.api().getContinueWatching().videos
            }.getOrDefault(emptyList())
        }
    }

    // ── Channels ───────────────────────────────────────────────────────────────

    fun loadChannels() {
        if (!networkModule.isConfigured) return
        viewModelScope.launch {
            channelsState = UiState.Loading
            try {
                val resp = networkModule.api().getChannels()
                channelsState = UiState.Success(resp.channels)
            } catch (e: Exception) {
                channelsState = UiState.Error(e.message ?: "Failed to load channels")
            }
        }
    }

    /**
     * No isConfigured check here, unlike loadHome and loadChannels.
     */
    fun loadChannel(slug: String) {
        viewModelScope.launch {
            channelState = UiState.Loading
            try {
                val resp = networkModule.api().getChannelVideos(slug)
                channelState = UiState.Success(resp)
            } catch (e: Exception) {
                channelState = UiState.Error(e.message ?: "Failed to load channel")
            }
        }
        // Load channel playlists separately (non-critical; silently empty on error)
        viewModelScope.launch {
            // channelPlaylists is not cleared first, so the previous channel's playlists stay
            // visible until this request finishes; a failure replaces them with an empty list.
            channelPlaylists = runCatching {
                networkModule.api().getChannelPlaylists(slug).playlists
            }.getOrDefault(emptyList())
        }
    }

    // ── Playlists ──────────────────────────────────────────────────────────────

    fun loadMyPlaylists() {
        if (!networkModule.isConfigured) return
        viewModelScope.launch {
            myPlaylistsState = UiState.Loading
            try {
                val resp = networkModule.api().getMyPlaylists()
                myPlaylistsState = UiState.Success(resp.playlists)
            } catch (e: Exception) {
                myPlaylistsState = UiState.Error(e.message ?: "Failed to load playlists")
            }
        }
    }

    /**
     * Results are stored in completion order and nothing cancels an earlier request, so quickly
     * opening two playlists can leave the older one showing if its response arrives last.
     */
    fun loadPlaylistDetail(id: Int) {
        viewModelScope.launch {
            playlistDetailState = UiState.Loading
            try {
                val resp = networkModule.api().getPlaylist(id)
                playlistDetailState = UiState.Success(resp)
            } catch (e: Exception) {
                playlistDetailState = UiState.Error(e.message ?: "Failed to load playlist")
            }
        }
    }

    // ── Search ─────────────────────────────────────────────────────────────────

    fun search(query: String) {
        // A blank query, e.g. "   ", returns an empty Success immediately without a request.
        if (query.isBlank()) {
            searchState = UiState.Success(emptyList())
            return
        }
        viewModelScope.launch {
            searchState = UiState.Loading
            try {
                // No page is passed, so only what the API returns for limit 60 is shown; sorting
                // is newest first.
                val resp = networkModule.api().getVideos(
                    limit = 60, search = query, sort = "date_desc"
                )
                searchState = UiState.Success(resp.videos)
            } catch (e: Exception) {
                searchState = UiState.Error(e.message ?: "Search failed")
            }
        }
    }

    // ── Watch ──────────────────────────────────────────────────────────────────

    fun loadVideo(id: String, playlistId: Int? = null) {
        // Set before the fetch and outside the coroutine, so it changes even when loading the
        // video fails.
        currentPlaylistId = playlistId
        viewModelScope.launch {
            watchState = UiState.Loading
            try {
                val resp = networkModule.api().getVideoDetail(id)
                watchState = UiState.Success(resp)
            } catch (e: Exception) {
                watchState = UiState.Error(e.message ?: "Failed to load video")
            }
        }
    }

    fun reportProgress(videoId: String, positionSec: Double, durationSec: Double) {
        // Skips reports with no usable duration, e.g. 0.0 or a negative value, so no request is
        // made for them.
        if (durationSec <= 0) return
        viewModelScope.launch {
            // Errors are ignored; progress reporting never changes any UI state.
            runCatching {
                networkModule.api().reportProgress(
                    videoId, ProgressReportRequest(positionSec, durationSec)
                )
            }
        }
    }

    fun toggleLike(videoId: String) {
        viewModelScope.launch {
            // Captured before the optimistic change so the revert knows which direction to undo.
            val wasLiked = videoId in likedIds
            // Optimistic update, reverted when the server call fails.
            likedIds = if (wasLiked) likedIds - videoId else likedIds + videoId
            if (runCatching { networkModule.api().toggleLike(videoId) }.isFailure) {
                // The revert works on the current set, not a snapshot: if "a" was liked and the
                // call fails, "a" is added back while other IDs toggled meanwhile stay as they
                // are.
                likedIds = if (wasLiked) likedIds + videoId else likedIds - videoId
            }
        }
    }

    fun toggleSubscribe(channelSlug: String) {
        viewModelScope.launch {
            val wasSubscribed = channelSlug in subscribedSlugs
            // Same optimistic pattern as toggleLike: e.g. not subscribed to "news" adds it now and
            // removes it again only if the request throws.
            subscribedSlugs = if (wasSubscribed) subscribedSlugs - channelSlug
                              else subscribedSlugs + channelSlug
            val result = runCatching { networkModule.api().toggleSubscribe(channelSlug) }
            if (result.isFailure) {
                // Revert optimistic update on failure
                subscribedSlugs = if (wasSubscribed) subscribedSlugs + channelSlug
                                  else subscribedSlugs - channelSlug
            }
        }
    }

    // ── Bulk refresh ───────────────────────────────────────────────────────────

    fun refreshHomeAndChannels() {
        // Both calls return early when the network module is not configured, so this can be a
        // no-op.
        loadHome()
        loadChannels()
    }

    // ── History ────────────────────────────────────────────────────────────────

    fun loadHistory() {
        viewModelScope.launch {
            historyState = UiState.Loading
            try {
                val response = networkModule.api().getHistory()
                historyState = UiState.Success(response.videos)
            } catch (e: Exception) {
                historyState = UiState.Error(e.message ?: "Failed to load history")
            }
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            // The clear is awaited before reloading, and the reload runs even when the clear
            // failed, so the list reflects what the server still holds.
            runCatching { networkModule.api().clearHistory() }
            loadHistory()
        }
    }

    // ── Liked ──────────────────────────────────────────────────────────────────

    fun loadLiked() {
        viewModelScope.launch {
            likedState = UiState.Loading
            try {
                val response = networkModule.api().getLiked()
                likedState = UiState.Success(response.videos)
            } catch (e: Exception) {
                likedState = UiState.Error(e.message ?: "Failed to load liked videos")
            }
        }
    }

    // ── Subscription Videos ────────────────────────────────────────────────────

    fun loadSubscriptionVideos() {
        viewModelScope.launch {
            subscriptionVideosState = UiState.Loading
            try {
                val response = networkModule.api().getSubscriptionVideos()
                subscriptionVideosState = UiState.Success(response.videos)
            } catch (e: Exception) {
                subscriptionVideosState = UiState.Error(e.message ?: "Failed to load subscription videos")
            }
        }
    }

    // ── Downloads ──────────────────────────────────────────────────────────────

    fun loadDownloads() {
        // Reads the manifest synchronously; the newest downloads come first.
        downloadedVideos = downloadManifest.getAll().sortedWith(DownloadedAtComparator())
    }

    fun updateVideoPreferences(autoplay: Boolean, autoplayNext: Boolean) {
        // Captured before the local change so a failed request can restore it; when not logged in
        // this is null and no rollback happens.
        val previous = (authState.value as? AuthState.LoggedIn)?.user
        // The session is updated immediately so the UI reflects the new preferences before the
        // server answers.
        sessionManager.updatePreferences(autoplay, autoplayNext)

        viewModelScope.launch {
            try {
                networkModule.api().updatePreferences(
                    UpdatePreferencesRequest(autoplay = autoplay, autoplay_next = autoplayNext)
                )
            } catch (e: Exception) {
                // Roll back to previous local state if the request failed.
                previous?.let { prev ->
                    sessionManager.updatePreferences(prev.autoplay, prev.autoplay_next)
                }
            }
        }
    }

    fun startDownload(video: Video, level: String = "high") {
        // Downloading is handed to the video downloader; the media URL function and API client
        // come from the current network module.
        videoDownloader.startDownload(video, level, mediaUrlFunction(networkModule), networkModule.api())
        // Re-reads the manifest right after handing off the download.
        loadDownloads()
    }

    fun addToPlaylist(videoId: String, playlistId: Int) {
        viewModelScope.launch {
            // The request body is a map with the single key "video_id"; failures are ignored and
            // no state changes either way.
            runCatching { networkModule.api().addToPlaylist(playlistId, mapOf("video_id" to videoId)) }
        }
    }

    /** Creates an empty playlist; its page state is filled before onCreated gets the new id. */
    fun createPlaylist(name: String, onCreated: (Int) -> Unit) {
        viewModelScope.launch {
            // onCreated is called only on success; when creation fails the caller gets no callback
            // and playlistDetailState is left unchanged.
            runCatching { networkModule.api().createPlaylist(mapOf("title" to name)) }.onSuccess { resp ->
                playlistDetailState = UiState.Success(resp)
                onCreated(resp.playlist.id)
            }
        }
    }

    fun removeDownload(videoId: String) {
        // The download list is re-read from the manifest afterwards rather than edited in place.
        videoDownloader.removeDownload(videoId)
        loadDownloads()
    }
}
