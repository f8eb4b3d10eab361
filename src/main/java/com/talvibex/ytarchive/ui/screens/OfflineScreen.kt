package com.talvibex.ytarchive.ui.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talvibex.ytarchive.data.models.DownloadedVideo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloaded videos with their status. Only complete downloads open on tap; any entry can be
 * deleted.
 */
@Composable
fun OfflineScreen(videos: List<DownloadedVideo>, onOpenVideo: (DownloadedVideo) -> Unit, onRemove: (DownloadedVideo) -> Unit) {
    if (videos.isEmpty()) {
        EmptyText("No downloads yet.")
        return
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        items(videos) { video -> OfflineRow(video, onOpenVideo, onRemove) }
    }
}

@Composable
private fun OfflineRow(video: DownloadedVideo, onOpenVideo: (DownloadedVideo) -> Unit, onRemove: (DownloadedVideo) -> Unit) {
    // Decoded off the main thread; a missing path or unreadable file leaves the placeholder.
    val thumbnail by produceState<ImageBitmap?>(null, video.thumbnailLocalPath) {
        value = withContext(Dispatchers.IO) { video.thumbnailLocalPath?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() } }
    }
    // Unknown statuses are shown as they are.
    val status = when (video.status) {
        "preparing" -> "Preparing\u2026"
        "downloading" -> "Downloading\u2026"
        "complete" -> "Downloaded"
        "failed" -> "Failed"
        else -> video.status
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = video.status == "complete") { onOpenVideo(video) }
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val thumbModifier = Modifier
            .width(128.dp)
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(6.dp))
        val image = thumbnail
        if (image != null) {
            Image(image, null, thumbModifier, contentScale = ContentScale.Crop)
        } else {
            Box(thumbModifier.background(MaterialTheme.colorScheme.surfaceVariant))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(video.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(
                "${video.channelName} \u2022 ${video.durationFormatted}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                listOfNotNull(status, video.quality?.uppercase()).joinToString(" \u2022 "),
                style = MaterialTheme.typography.labelSmall,
                color = if (video.status == "failed") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
            )
        }
        IconButton(onClick = { onRemove(video) }) {
            Icon(Icons.Default.Delete, contentDescription = "Delete")
        }
    }
}
