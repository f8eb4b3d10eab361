package com.talvibex.ytarchive.ui.screens

import android.app.Activity
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.talvibex.ytarchive.data.ApiService
import com.talvibex.ytarchive.data.PlaybackService
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.DownloadOption
import com.talvibex.ytarchive.data.models.Playlist
import com.talvibex.ytarchive.data.models.PlaylistDetailResponse
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.data.models.VideoDetailResponse
import com.talvibex.ytarchive.ui.UiState
import com.talvibex.ytarchive.ui.components.RemoteImage
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Connects a MediaController to the app's PlaybackService while the caller is composed; the state
 * is null until it connects. Leaving releases the controller, not the service's player.
 */
@Composable
internal fun rememberPlaybackController(): MutableState<MediaController?> {
    val context = LocalContext.current
    val controller = remember { mutableStateOf<MediaController?>(null) }
    DisposableEffect(Unit) {
        val future = MediaController.Builder(context, SessionToken(context, ComponentName(context, PlaybackService::class.java))).buildAsync()
        // A future released before it connected fails get(), and nothing is set.
        future.addListener({ runCatching { setWatchContentController(controller, future.get()) } }, ContextCompat.getMainExecutor(context))
        WatchContentReleaseEffect(future, controller)
    }
    return controller
}

/**
 * The watch page: the player, the details block, the playlist queue when playing from a playlist,
 * and the recommended videos. In fullscreen only the player is shown.
 */
@Composable
fun WatchScreen(
    watchState: UiState<VideoDetailResponse>,
    api: ApiService,
    mediaUrl: (String?) -> String,
    isLiked: Boolean,
    autoplay: Boolean,
    autoplayNext: Boolean,
    onSearchChannel: (String) -> Unit,
    onOpenVideo: (Video) -> Unit,
    onOpenChannel: (Channel) -> Unit,
    downloadStatus: String?,
    onDownload: (String) -> Unit,
    onAddToPlaylist: (String, Int, String) -> Unit,
    currentPlaylistId: Int?,
    onCreatePlaylist: (String, String) -> Unit,
    onToggleLike: (String) -> Unit,
    onProgress: (String, Double, Double) -> Unit,
    onPlaylistNext: (Video, Int) -> Unit,
) {
    val controller = rememberPlaybackController()
    when (watchState) {
        is UiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        is UiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(watchState.message) }
        is UiState.Success -> {
            val data = watchState.data
            val context = LocalContext.current
            val activity = context as? Activity
            val scope = rememberCoroutineScope()
            val isFullscreen = remember { mutableStateOf(false) }
            val manuallyForcedLandscape = remember { mutableStateOf(false) }
            val upNextVideo = remember(data.video.id) { mutableStateOf<Video?>(null) }
            val upNextIsPlaylistContinuation = remember(data.video.id) { mutableStateOf(false) }
            val upNextSecondsLeft = remember { mutableStateOf(0) }
            val showDownloadDialog = remember { mutableStateOf(false) }
            val showPlaylistDialog = remember { mutableStateOf(false) }
            // Saved with the entry, so Back from another page shows the level that plays.
            val qualityLevel = rememberSaveable(data.video.id) { mutableStateOf("high") }
            val pollJobActive = remember { mutableStateOf(false) }
            val qualityStatus = remember(data.video.id) { mutableStateOf("") }
            val playlistQueue = remember { mutableStateOf<PlaylistDetailResponse?>(null) }
            val playlistNext: (Video, Int?) -> Unit = { v, id -> if (id != null) onPlaylistNext(v, id) else onOpenVideo(v) }

            LaunchedEffect(currentPlaylistId) {
                playlistQueue.value = currentPlaylistId?.let { id -> runCatching { api.getPlaylist(id) }.getOrNull() }
            }
            // Loads the video at its saved position (playing at once only with autoplay), then
            // reports the position every 5 seconds while it changes.
            LaunchedEffect(controller.value, data.video.id) {
                val c = controller.value ?: return@LaunchedEffect
                if (c.currentMediaItem?.mediaId != data.video.id) {
                    c.setMediaItem(watchMediaItem(data, mediaUrl(data.video.media_url)), ((data.video.position_sec ?: 0.0) * 1000).toLong())
                    c.prepare()
                    c.playWhenReady = autoplay
                }
                var lastReported = -1L
                while (true) {
                    delay(5000)
                    val pos = c.currentPosition
                    if (pos > 0 && pos != lastReported && c.currentMediaItem?.mediaId == data.video.id) {
                        val durationSec = if (c.duration > 0) c.duration / 1000.0 else data.video.duration_sec.toDouble()
                        onProgress(data.video.id, pos / 1000.0, durationSec)
                        lastReported = pos
                    }
                }
            }
            // At the end, with autoplay next on, the next playlist entry or else the first
            // recommended video becomes the up-next one.
            DisposableEffect(controller.value, data, autoplayNext) {
                val c = controller.value
                val listener = object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        if (playbackState != Player.STATE_ENDED || !autoplayNext || c?.currentMediaItem?.mediaId != data.video.id) return
                        val queue = playlistQueue.value?.videos.orEmpty()
                        val idx = queue.indexOfFirst { it.id == data.video.id }
                        val inPlaylist = if (idx >= 0) queue.getOrNull(idx + 1) else null
                        upNextIsPlaylistContinuation.value = inPlaylist != null
                        setUpNextVideo(upNextVideo, inPlaylist ?: data.recommended.firstOrNull())
                    }
                }
                c?.addListener(listener)
                onDispose { c?.removeListener(listener) }
            }
            LaunchedEffect(upNextVideo.value) {
                val next = upNextVideo.value ?: return@LaunchedEffect
                upNextSecondsLeft.value = 7
                while (upNextSecondsLeft.value > 0) {
                    delay(1000)
                    upNextSecondsLeft.value -= 1
                }
                AdvanceToUpNextAction(next, currentPlaylistId, playlistNext, onOpenVideo, upNextVideo, upNextIsPlaylistContinuation)()
            }
            // Turning the phone sideways goes fullscreen; upright leaves it unless the button forced it.
            val orientation = LocalConfiguration.current.orientation
            LaunchedEffect(orientation) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setFullscreen(isFullscreen, true)
                } else if (!manuallyForcedLandscape.value) {
                    setFullscreen(isFullscreen, false)
                }
            }
            LaunchedEffect(isFullscreen.value, manuallyForcedLandscape.value) {
                val window = activity?.window ?: return@LaunchedEffect
                val bars = WindowInsetsControllerCompat(window, window.decorView)
                if (isWatchContentFullscreen(isFullscreen)) {
                    if (manuallyForcedLandscape.value) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                    bars.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    bars.hide(WindowInsetsCompat.Type.systemBars())
                } else {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    WindowCompat.setDecorFitsSystemWindows(window, true)
                    bars.show(WindowInsetsCompat.Type.systemBars())
                }
            }
            DisposableEffect(Unit) { WatchContentFullscreenRestoreEffect(activity, activity?.window, isFullscreen) }

            val playerRow = WatchContentItem(
                isFullscreen, context, controller, manuallyForcedLandscape, upNextVideo, mediaUrl,
                upNextIsPlaylistContinuation, currentPlaylistId, playlistNext, onOpenVideo, upNextSecondsLeft,
            )
            if (isWatchContentFullscreen(isFullscreen)) {
                LazyColumn(Modifier.fillMaxSize().background(Color.Black), verticalArrangement = Arrangement.Center) {
                    item { with(playerRow) { invoke() } }
                }
            } else LazyColumn(Modifier.fillMaxSize()) {
                item { with(playerRow) { invoke() } }
                item {
                    WatchContentItem(
                        data, onOpenChannel, showDownloadDialog, downloadStatus, onToggleLike, isLiked, qualityLevel,
                        scope, pollJobActive, qualityStatus, mediaUrl, controller, api, playlistQueue,
                    )
                }
                item {
                    TextButton(onClick = { showPlaylistDialog.value = true }, modifier = Modifier.padding(horizontal = 8.dp)) {
                        Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text("Save to playlist")
                    }
                }
                playlistQueue.value?.let { queue ->
                    items(queue.videos, key = VideoQueueKey) { qv ->
                        RecommendedRow(qv, mediaUrl(qv.thumbnail_url), PlaylistNextClick(qv, data, onPlaylistNext, queue), ChannelClickFromQueue(onOpenChannel, qv))
                    }
                }
                val recommendedItem = RecommendedItem(data.recommended, mediaUrl, onOpenVideo, onOpenChannel)
                items(count = data.recommended.size, contentType = ItemContentTypeAt(NoContentType, data.recommended)) {
                    recommendedItem(this, it)
                }
            }
            if (showDownloadDialog.value) {
                DownloadQualityDialog(api, data.video.id, onDismiss = { showDownloadDialog.value = false }) { level ->
                    showDownloadDialog.value = false
                    onDownload(level)
                }
            }
            if (showPlaylistDialog.value) {
                AddToPlaylistDialog(api, data.video.id, onAddToPlaylist, onCreatePlaylist) { showPlaylistDialog.value = false }
            }
        }
    }
}

@Composable
internal fun QualityChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

/** Shows three lines of a long description, with More to expand it and Less to collapse it again. */
@Composable
internal fun DescriptionBox(description: String) {
    val expanded = remember(description) { mutableStateOf(false) }
    val overflowing = remember(description) { mutableStateOf(false) }
    Column {
        Text(
            description,
            style = MaterialTheme.typography.bodySmall,
            maxLines = if (isDescriptionExpanded(expanded)) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = DescriptionBoxTextLayoutListener(expanded, overflowing),
        )
        if (overflowing.value || isDescriptionExpanded(expanded)) {
            TextButton(onClick = { expanded.value = !expanded.value }) { Text(if (expanded.value) "Less" else "More") }
        }
    }
}

/** One row of the recommended list or the playlist queue: thumbnail, title and channel. */
@Composable
internal fun RecommendedRow(video: Video, thumbnail: String, onVideoClick: () -> Unit, onChannelClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onVideoClick).padding(horizontal = 16.dp, vertical = 6.dp)) {
        Box(Modifier.width(160.dp).aspectRatio(16f / 9f)) {
            RemoteImage(thumbnail, null, Modifier.fillMaxSize())
            Text(
                video.duration_formatted,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White,
                modifier = Modifier.align(Alignment.BottomEnd).background(Color.Black.copy(alpha = 0.7f)).padding(horizontal = 4.dp),
            )
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(video.title, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(
                video.channel_name,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.clickable(onClick = onChannelClick),
            )
        }
    }
}

/** Covers the player with the up-next video and its countdown. */
@Composable
internal fun UpNextOverlay(video: Video, secondsLeft: Int, mediaUrl: (String) -> String, onDismiss: () -> Unit, onPlay: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)), contentAlignment = Alignment.Center) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(16.dp)) {
            RemoteImage(video.thumbnail_url?.let(mediaUrl), null, Modifier.width(96.dp).aspectRatio(16f / 9f))
            Spacer(Modifier.width(12.dp))
            Column {
                Text("Up next in $secondsLeft", color = Color.White, style = MaterialTheme.typography.labelMedium)
                Text(video.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Row {
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                    Button(onClick = onPlay) { Text("Play now") }
                }
            }
        }
    }
}

private fun formatSize(option: DownloadOption): String {
    val bytes = option.size_bytes ?: return "size unknown"
    val size = if (bytes >= 1_048_576) String.format(Locale.US, "%.1f MB", bytes / 1_048_576.0) else String.format(Locale.US, "%.0f KB", bytes / 1024.0)
    // Sizes the server only estimates are marked as approximate.
    return if (option.exact) size else "~$size"
}

/** Lists the levels the server offers for download, with their sizes; Download confirms one. */
@Composable
private fun DownloadQualityDialog(api: ApiService, videoId: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var options by remember { mutableStateOf<UiState<List<DownloadOption>>>(UiState.Loading) }
    LaunchedEffect(videoId) {
        options = try {
            UiState.Success(api.getDownloadOptions(videoId).options)
        } catch (e: Exception) {
            UiState.Error(e.message ?: "Failed to load download options")
        }
    }
    val selectedLevel = remember { mutableStateOf("high") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Download quality") },
        text = {
            when (val state = options) {
                is UiState.Loading -> CircularProgressIndicator()
                is UiState.Error -> Text(state.message)
                is UiState.Success -> Column {
                    state.data.forEach { option ->
                        val select = DownloadQualitySelectLevelAction(option.level, selectedLevel)
                        Row(Modifier.fillMaxWidth().clickable(onClick = select), verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = selectedDownloadLevel(selectedLevel) == option.level, onClick = select)
                            Text("${option.level.replaceFirstChar { it.uppercase() }} · ${formatSize(option)}")
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = DownloadQualityConfirmAction(onConfirm, selectedLevel), enabled = options is UiState.Success) { Text("Download") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Adds the video to one of my playlists, or creates a new playlist by name. */
@Composable
private fun AddToPlaylistDialog(
    api: ApiService,
    videoId: String,
    onAdd: (String, Int, String) -> Unit,
    onCreate: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    var playlists by remember { mutableStateOf<List<Playlist>>(emptyList()) }
    LaunchedEffect(Unit) { playlists = runCatching { api.getMyPlaylists().playlists }.getOrDefault(emptyList()) }
    var newName by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Save to playlist") },
        text = {
            Column {
                playlists.forEach { p ->
                    Text(p.title, Modifier.fillMaxWidth().clickable { onAdd(videoId, p.id, p.title); onDismiss() }.padding(vertical = 10.dp))
                }
                OutlinedTextField(newName, { newName = it }, label = { Text("New playlist") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = { onCreate(newName.trim(), videoId); onDismiss() }, enabled = newName.isNotBlank()) { Text("Create") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
