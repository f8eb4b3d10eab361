package com.talvibex.ytarchive.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.talvibex.ytarchive.data.models.DownloadedVideo
import java.io.File

/**
 * Plays a downloaded video from its local file through the app's media session; no server is
 * asked. The channel line opens the channel, Delete removes the download.
 */
@Composable
fun OfflineWatchScreen(video: DownloadedVideo, onOpenChannel: () -> Unit, onDelete: () -> Unit) {
    val context = LocalContext.current
    val controller = rememberPlaybackController()
    LaunchedEffect(controller.value, video.id) {
        val c = controller.value ?: return@LaunchedEffect
        val path = video.videoLocalPath ?: return@LaunchedEffect
        val metadata = MediaMetadata.Builder().setTitle(video.title).setArtist(video.channelName).build()
        c.setMediaItem(MediaItem.Builder().setMediaId(video.id).setUri(Uri.fromFile(File(path))).setMediaMetadata(metadata).build())
        c.prepare()
        c.play()
    }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
            AndroidView(
                factory = PlayerViewCreator(context),
                modifier = Modifier.fillMaxSize(),
                onRelease = PlayerViewReleaseAction,
                update = PlayerViewAttachControllerAction(controller),
            )
        }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(video.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                "${video.channelName} \u2022 ${video.durationFormatted}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.clickable(onClick = onOpenChannel),
            )
            OutlinedButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = null)
                Text("Delete download")
            }
        }
    }
}
