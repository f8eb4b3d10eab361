/*
 * Builds the details block shown under the player in a lazy list: title and channel line, like and
 * download buttons, a quality selector, the description, the playlist position and a "Recommended"
 * header. The caller owns every piece of mutable state and passes it in as MutableState holders or
 * plain values, so writes made here are seen by the caller and drive recomposition. Tapping a
 * quality chip launches a coroutine on the caller's scope that asks the API for a stream URL and
 * swaps the controller's media item while keeping position and play state. The download button
 * only sets the shared dialog flag, leaving the reaction to whoever observes it.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Downloading
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import com.talvibex.ytarchive.R
import com.talvibex.ytarchive.data.ApiService
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.PlaylistDetailResponse
import com.talvibex.ytarchive.data.models.VideoDetailResponse
import com.talvibex.ytarchive.ui.components.timeAgo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The LazyItemScope receiver means this can only be called from inside a lazy list item block, and
 * being private it is visible only within this file.
 */
@Composable
private fun LazyItemScope.WatchContentItem(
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
                    modifier = Modifier.clickable { onChannelClick(data.channel) },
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
                IconButton(onClick = { onToggleLike(data.video.id) }) {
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
                val openDownloadDialog = remember(showDownloadDialog) { { showDownloadDialog.value = true } }
                // The lambda is remembered with the holder as key, so the same instance is reused
                // across recompositions. The button is enabled only for a null status or "failed".
                // For example, "completed" shows DownloadDone in the primary tint but cannot be
                // tapped.
                IconButton(
                    onClick = openDownloadDialog,
                    enabled = downloadStatus == null || downloadStatus == "failed"
                ) {
                    // Any status string not listed falls through to the plain Download icon, but
                    // it stays disabled because the enabled check above accepts only null or
                    // "failed".
                    when (downloadStatus) {
                        "queued" -> Icon(Icons.Default.HourglassEmpty, contentDescription = stringResource(R.string.queued))
                        "downloading" -> Icon(Icons.Default.Downloading, contentDescription = stringResource(R.string.downloading))
                        "completed" -> Icon(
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
                // The selection is set at once, before the request returns. The status text is
                // cleared so the line below hides while the new stream is fetched.
                QualityChip(
                    label = "High",
                    selected = qualityLevel.value == "high",
                    onClick = {
                        qualityLevel.value = "high"
                        qualityStatus.value = ""
                        scope.launch {
                            try {
                                // This suspends on the API call; the level string sent must match
                                // the one written to qualityLevel above.
                                val resp = api.getStreamUrl(data.video.id, "high")
                                // The server's own quality label is preferred, with the uppercase
                                // level name as the fallback text.
                                qualityStatus.value = resp.quality ?: "HIGH"
                                // The controller is read after the network call returns, so a
                                // controller that connects meanwhile is still used. When it is
                                // null, only the status text changes.
                                val p = controller.value
                                if (p != null) {
                                    // Play state and position are captured before the item is
                                    // replaced, because preparing a new source would otherwise
                                    // lose them.
                                    val wasPlaying = p.isPlaying
                                    val pos = p.currentPosition
                                    val mediaItem = MediaItem.Builder()
                                        .setMediaId(data.video.id)
                                        .setUri(mediaUrl(resp.streamUrl))
                                        .setMediaMetadata(
                                            MediaMetadata.Builder()
                                                .setTitle(data.video.title)
                                                .setArtist(data.channel.name)
                                                .build()
                                        )
                                        .build()
                                    // Passing false keeps the controller from resetting its
                                    // position, and the explicit seek then restores the captured
                                    // time. For example, paused at 95000 ms, the new stream is
                                    // prepared, seeks to 95000 and stays paused because play is
                                    // called only if it was playing.
                                    p.setMediaItem(mediaItem, false)
                                    p.prepare()
                                    p.seekTo(pos)
                                    if (wasPlaying) p.play()
                                }
                            } catch (_: Exception) {
                                // Any failure just empties the status line. The chip stays
                                // selected because qualityLevel was already written before the
                                // request.
                                qualityStatus.value = ""
                            }
                        }
                    },
                )
                Spacer(Modifier.width(6.dp))
                // Same flow as the High chip, with "medium" as both the stored level and the
                // requested quality.
                QualityChip(
                    label = "Medium",
                    selected = qualityLevel.value == "medium",
                    onClick = {
                        qualityLevel.value = "medium"
                        qualityStatus.value = ""
                        scope.launch {
                            try {
                                val resp = api.getStreamUrl(data.video.id, "medium")
                                // MEDIUM is shown only when the response carries no quality label
                                // of its own.
                                qualityStatus.value = resp.quality ?: "MEDIUM"
                                val p = controller.value
                                if (p != null) {
                                    val wasPlaying = p.isPlaying
                                    val pos = p.currentPosition
                                    val mediaItem = MediaItem.Builder()
                                        .setMediaId(data.video.id)
                                        .setUri(mediaUrl(resp.streamUrl))
                                        .setMediaMetadata(
                                            MediaMetadata.Builder()
                                                .setTitle(data.video.title)
                                                .setArtist(data.channel.name)
                                                .build()
                                        )
                                        .build()
                                    // Same item swap as above: keep the position, prepare, seek
                                    // back and resume only if it was playing before.
                                    p.setMediaItem(mediaItem, false)
                                    p.prepare()
                                    p.seekTo(pos)
                                    if (wasPlaying) p.play()
                                }
                            } catch (_: Exception) {
                                qualityStatus.value = ""
                            }
                        }
                    },
                )
                Spacer(Modifier.width(6.dp))
                // Same flow again, with "low" as the stored level and the requested quality.
                QualityChip(
                    label = "Low",
                    selected = qualityLevel.value == "low",
                    onClick = {
                        qualityLevel.value = "low"
                        qualityStatus.value = ""
                        scope.launch {
                            try {
                                val resp = api.getStreamUrl(data.video.id, "low")
                                // LOW is the fallback label when the server returns none.
                                qualityStatus.value = resp.quality ?: "LOW"
                                val p = controller.value
                                if (p != null) {
                                    val wasPlaying = p.isPlaying
                                    val pos = p.currentPosition
                                    val mediaItem = MediaItem.Builder()
                                        .setMediaId(data.video.id)
                                        .setUri(mediaUrl(resp.streamUrl))
                                        .setMediaMetadata(
                                            MediaMetadata.Builder()
                                                .setTitle(data.video.title)
                                                .setArtist(data.channel.name)
                                                .build()
                                        )
                                        .build()
                                    // Position and play state are restored exactly as in the other
                                    // two chips.
                                    p.setMediaItem(mediaItem, false)
                                    p.prepare()
                                    p.seekTo(pos)
                                    if (wasPlaying) p.play()
                                }
                            } catch (_: Exception) {
                                qualityStatus.value = ""
                            }
                        }
                    },
                )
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
