/*
 * Builds the details block shown under the player in a lazy list: title and channel line, like and
 * download buttons, a quality selector, the description, the playlist position and a "Recommended"
 * header. The caller owns every piece of mutable state and passes it in as MutableState holders or
 * plain values, so writes made here are seen by the caller and drive recomposition. Tapping a
 * quality chip launches a coroutine on the caller's scope that asks the API for a stream URL (again
 * while the server prepares it) and swaps the controller's media item while keeping position and
 * play state. The download button only sets the shared dialog flag, leaving the reaction to
 * whoever observes it.
 */
package com.talvibex.ytarchive.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Downloading
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import com.talvibex.ytarchive.R
import com.talvibex.ytarchive.data.ApiService
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.PlaylistDetailResponse
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.data.models.VideoDetailResponse
import com.talvibex.ytarchive.ui.components.timeAgo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the state and callbacks for the player row. Reading the MutableState values during
 * composition makes this item recompose when they change.
 */
internal class WatchContentItem(
    private val isFullscreen: MutableState<Boolean>,
    private val context: Context,
    private val controller: MutableState<MediaController?>,
    private val manuallyForcedLandscape: MutableState<Boolean>,
    private val upNextVideo: MutableState<Video?>,
    private val mediaUrl: (String) -> String,
    private val upNextIsPlaylistContinuation: MutableState<Boolean>,
    private val playlistId: Int?,
    private val onPlaylistNext: (Video, Int?) -> Unit,
    private val onVideoClick: (Video) -> Unit,
    private val upNextSecondsLeft: MutableState<Int>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Height follows the width at 16:9, so a 360dp-wide row is 202.5dp tall before the player
        // draws anything.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f),
        ) {
            // The player view is recreated whenever the fullscreen state changes.
            key(isFullscreen.value) {
                // Everything under the key is discarded when it changes, so the factory builds a
                // new view and update then runs on it with the controller state.
                AndroidView(
                    factory = PlayerViewCreator(context),
                    modifier = Modifier.fillMaxSize(),
                    onRelease = PlayerViewReleaseAction,
                    update = PlayerViewAttachControllerAction(controller),
                )
            }
            // Declared after the player so it draws above it inside the Box.
            IconButton(
                onClick = if (isFullscreen.value) {
                    ExitFullscreenAction(isFullscreen, manuallyForcedLandscape)
                } else {
                    EnterFullscreenAction(isFullscreen, manuallyForcedLandscape)
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(6.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.Fullscreen,
                    contentDescription = "Fullscreen",
                )
            }
            // The up-next overlay is never shown in fullscreen, even with a next video queued.
            if (!isFullscreen.value) {
                // Nothing is drawn while no next video is set. next is captured here, so onPlay
                // acts on the video this overlay shows.
                upNextVideo.value?.let { next ->
                    UpNextOverlay(
                        video = next,
                        secondsLeft = upNextSecondsLeft.value,
                        mediaUrl = mediaUrl,
                        onDismiss = ClearUpNextAction(
                            upNextVideoState = upNextVideo,
                        ),
                        onPlay = AdvanceToUpNextAction(
                            next = next,
                            playlistId = playlistId,
                            onPlaylistNext = onPlaylistNext,
                            onVideoClick = onVideoClick,
                            upNextVideoState = upNextVideo,
                            upNextIsPlaylistContinuationState = upNextIsPlaylistContinuation,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * The LazyItemScope receiver means this can only be called from inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.WatchContentItem(
    data: VideoDetailResponse,
    onChannelClick: (Channel) -> Unit,
    // State read inside the composable that must remain reactive.
    showDownloadDialog: MutableState<Boolean>,
    downloadStatus: String?,
    onToggleLike: (String) -> Unit,
    liked: Boolean,
    qualityLevel: MutableState<String>,
    scope: CoroutineScope,
    pollJobActive: MutableState<Boolean>,
    qualityStatus: MutableState<String>,
    mediaUrl: (String) -> String,
    controller: MutableState<MediaController?>,
    api: ApiService,
    playlistQueue: MutableState<PlaylistDetailResponse?>,
) {
        // One 16dp padding wraps the whole block, so every row below shares the same inset.
        Column(Modifier.padding(16.dp)) {
            Text(data.video.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Row {
                // The whole Channel object is handed to the callback, not just its name, so the
                // caller can navigate with full channel data.
                Text(
                    data.channel.name,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.clickable(onClick = ChannelClickAction(onChannelClick, data)),
                )
                // The bullet separator is part of the same text as the relative upload time
                // produced by timeAgo.
                Text(
                    " \u2022 ${timeAgo(data.video.upload_date)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Spacer(Modifier.height(12.dp))

            // Action buttons
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Like button
                IconButton(onClick = LikeClickAction(onToggleLike, data)) {
                    // The icon follows the liked value passed in; the click only reports the video
                    // id, so the icon changes only after the caller supplies a new liked value.
                    if (liked) {
                        Icon(
                            Icons.Default.ThumbUp,
                            contentDescription = stringResource(R.string.liked),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    } else {
                        Icon(
                            painterResource(R.drawable.ic_thumb_up_outline),
                            contentDescription = stringResource(R.string.like),
                        )
                    }
                }

                // Download / queued / downloading / failed button
                val openDownloadDialog = remember(showDownloadDialog) { ShowDownloadDialogAction(showDownloadDialog) }
                // The lambda is remembered with the holder as key, so the same instance is reused
                // across recompositions. The button is enabled only for a null status or "failed".
                // For example, "complete" shows DownloadDone in the primary tint but cannot be
                // tapped.
                IconButton(
                    onClick = openDownloadDialog,
                    enabled = downloadStatus == null || downloadStatus == "failed"
                ) {
                    // Any status string not listed falls through to the plain Download icon, but
                    // it stays disabled because the enabled check above accepts only null or
                    // "failed".
                    when (downloadStatus) {
                        "preparing" -> Icon(Icons.Default.HourglassEmpty, contentDescription = stringResource(R.string.queued))
                        "downloading" -> Icon(Icons.Default.Downloading, contentDescription = stringResource(R.string.downloading))
                        "complete" -> Icon(
                            Icons.Default.DownloadDone,
                            contentDescription = stringResource(R.string.download_completed),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                        "failed" -> Icon(
                            Icons.Default.ErrorOutline,
                            contentDescription = stringResource(R.string.failed_retry),
                            tint = MaterialTheme.colorScheme.error,
                        )
                        else -> Icon(Icons.Default.Download, contentDescription = stringResource(R.string.download))
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Quality:", style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.width(8.dp))
                // Each chip switches through switchQuality with its own fixed level.
                QualityChip(
                    label = "High",
                    selected = qualityLevel.value == "high",
                    onClick = SwitchQualityHigh(data, scope, qualityLevel, pollJobActive, qualityStatus, mediaUrl, controller, api),
                )
                Spacer(Modifier.width(6.dp))
                QualityChip(
                    label = "Medium",
                    selected = qualityLevel.value == "medium",
                    onClick = SwitchQualityMedium(data, scope, qualityLevel, pollJobActive, qualityStatus, mediaUrl, controller, api),
                )
                Spacer(Modifier.width(6.dp))
                QualityChip(
                    label = "Low",
                    selected = qualityLevel.value == "low",
                    onClick = SwitchQualityLow(data, scope, qualityLevel, pollJobActive, qualityStatus, mediaUrl, controller, api),
                )
                // Shown while the server is still preparing the chosen level.
                if (pollJobActive.value) {
                    Spacer(Modifier.width(6.dp))
                    CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                }
            }
            // The line appears only once a response has filled qualityStatus. Both a new click and
            // a failure blank it, which hides it again.
            if (!qualityStatus.value.isBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    qualityStatus.value,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Description / metadata
            if (!data.video.plot.isNullOrBlank()) {
                Spacer(Modifier.height(12.dp))
                // The description box and its spacer are skipped entirely when the plot is null or
                // blank, so no empty gap is left.
                DescriptionBox(data.video.plot)
            }

            // Playlist queue position
            playlistQueue.value?.let { queue ->
                Spacer(Modifier.height(20.dp))
                // indexOfFirst matches by video id and returns -1 when the current video is not in
                // the queue.
                val idx = queue.videos.indexOfFirst { it.id == data.video.id }
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    // Weight gives the title column all the leftover width, which pushes the
                    // counter to the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "Playing from playlist",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(queue.playlist.title, fontWeight = FontWeight.Bold)
                    }
                    // The counter is 1-based. For example, idx 2 in a queue of 10 shows "3 / 10".
                    // It is omitted when idx is -1, but the playlist title still shows.
                    if (idx >= 0) {
                        Text(
                            "${idx + 1} / ${queue.videos.size}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            // Related videos
            if (data.recommended.isNotEmpty()) {
                // Only the header is drawn here, and only when the recommended list is non-empty;
                // the recommended items themselves are not rendered by this function.
                Spacer(Modifier.height(20.dp))
                Text(
                    "Recommended",
                    fontWeight = FontWeight.Bold,
                )
            }
        }
}

/** The media item of a video: its id, the stream at [uri], and title and channel for the session. */
internal fun watchMediaItem(data: VideoDetailResponse, uri: String): MediaItem =
    MediaItem.Builder()
        .setMediaId(data.video.id)
        .setUri(uri)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(data.video.title)
                .setArtist(data.channel.name)
                .build()
        )
        .build()

/**
 * Switches the stream to [newQualityLevel]. The selection is set at once, before the request
 * returns, and the status text is cleared so its line hides while the new stream is fetched. A level
 * the server is still preparing is asked for again every 3 seconds while it stays the chosen one.
 */
internal fun switchQuality(
    data: VideoDetailResponse,
    scope: CoroutineScope,
    qualityLevel: MutableState<String>,
    pollJobActive: MutableState<Boolean>,
    qualityStatus: MutableState<String>,
    mediaUrl: (String) -> String,
    controller: MutableState<MediaController?>,
    api: ApiService,
    newQualityLevel: String,
) {
    qualityLevel.value = newQualityLevel
    qualityStatus.value = ""
    scope.launch {
        pollJobActive.value = true
        try {
            var resp = api.getQuality(data.video.id, newQualityLevel)
            while (resp.status == "processing" && qualityLevel.value == newQualityLevel) {
                delay(3000)
                resp = api.getQuality(data.video.id, newQualityLevel)
            }
            // Another chip was chosen meanwhile: that one's request owns the stream now.
            if (qualityLevel.value != newQualityLevel) return@launch
            val streamUrl = resp.url ?: error("Quality ${resp.status}")
            // The server's own quality label is preferred, with the level name as the fallback text.
            qualityStatus.value = (resp.level ?: newQualityLevel).uppercase()
            // The controller is read after the network call returns, so a controller that connects
            // meanwhile is still used. When it is null, only the status text changes. It is only
            // used on the main thread, whichever thread the call resumed on.
            val p = watchContentController(controller)
            if (p != null) withContext(Dispatchers.Main) {
                // Play state and position are captured before the item is replaced, because
                // preparing a new source would otherwise lose them.
                val wasPlaying = p.isPlaying
                val pos = p.currentPosition
                // Passing false keeps the controller from resetting its position, and the explicit
                // seek then restores the captured time. For example, paused at 95000 ms, the new
                // stream is prepared, seeks to 95000 and stays paused because play is called only
                // if it was playing.
                p.setMediaItem(watchMediaItem(data, mediaUrl(streamUrl)), false)
                p.prepare()
                p.seekTo(pos)
                if (wasPlaying) p.play()
            }
        } catch (_: Exception) {
            // Any failure just empties the status line. The chip stays selected because
            // qualityLevel was already written before the request.
            qualityStatus.value = ""
        } finally {
            pollJobActive.value = false
        }
    }
}

/**
 * Plays the up-next video: as the playlist's next entry when it continues a playlist, otherwise as
 * a plain video. The pending up-next is cleared first, which stops its countdown.
 */
internal fun advanceToUpNext(
    playlistId: Int?,
    onPlaylistNext: (Video, Int?) -> Unit,
    onVideoClick: (Video) -> Unit,
    upNextVideoState: MutableState<Video?>,
    upNextIsPlaylistContinuationState: MutableState<Boolean>,
    next: Video,
) {
    setUpNextVideo(upNextVideoState, null)
    if (upNextIsPlaylistContinuationState.value && playlistId != null) onPlaylistNext(next, playlistId) else onVideoClick(next)
}

internal fun setUpNextVideo(state: MutableState<Video?>, video: Video?) {
    state.value = video
}

internal fun isDescriptionExpanded(state: MutableState<Boolean>): Boolean = state.value

internal fun setDescriptionOverflowing(state: MutableState<Boolean>, overflowing: Boolean) {
    state.value = overflowing
}

internal fun selectedDownloadLevel(state: MutableState<String>): String = state.value

internal fun setSelectedDownloadLevel(state: MutableState<String>, level: String) {
    state.value = level
}

internal fun isWatchContentFullscreen(state: MutableState<Boolean>): Boolean = state.value

internal fun setFullscreen(state: MutableState<Boolean>, fullscreen: Boolean) {
    state.value = fullscreen
}

internal fun setManuallyForcedLandscape(state: MutableState<Boolean>, forced: Boolean) {
    state.value = forced
}

internal fun watchContentController(state: MutableState<MediaController?>): MediaController? = state.value

internal fun setWatchContentController(state: MutableState<MediaController?>, controller: MediaController?) {
    state.value = controller
}
