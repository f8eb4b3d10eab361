package com.talvibex.ytarchive.ui.screens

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
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvibex.ytarchive.data.models.ChannelVideosResponse
import com.talvibex.ytarchive.data.models.Playlist
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.UiState
import com.talvibex.ytarchive.ui.components.ChannelAvatar
import com.talvibex.ytarchive.ui.components.RemoteImage

/**
 * A channel page: banner (or, without one, the avatar), name, video count and subscribe toggle,
 * then the channel's playlists if it has any, then its videos.
 */
@Composable
fun ChannelScreen(channelState: UiState<ChannelVideosResponse>, mediaUrl: (String?) -> String, isSubscribed: Boolean, playlists: List<Playlist>, onToggleSubscription: () -> Unit, onPlaylistClick: (Playlist) -> Unit, onVideoClick: (Video) -> Unit) {
    UiStateContent(channelState) { data ->
        val channel = data.channel
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 16.dp)
        ) {
            item {
                if (channel.banner_url != null) {
                    RemoteImage(mediaUrl(channel.banner_url), null, Modifier.fillMaxWidth().aspectRatio(5f))
                }
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (channel.banner_url == null) {
                        ChannelAvatar(channel, mediaUrl, 64.dp)
                        Spacer(Modifier.width(16.dp))
                    }
                    Column(Modifier.weight(1f)) {
                        Text(channel.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        Text("${channel.video_count} videos", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // The button only reports the tap; its look follows isSubscribed as passed in.
                    if (isSubscribed) {
                        OutlinedButton(onClick = onToggleSubscription) { Text("Subscribed") }
                    } else {
                        Button(onClick = onToggleSubscription) { Text("Subscribe") }
                    }
                }
            }
            if (playlists.isNotEmpty()) {
                item { SectionTitle("Playlists") }
                items(playlists) { playlist -> PlaylistRow(playlist, onPlaylistClick) }
            }
            item { SectionTitle("Videos") }
            // Every card here belongs to this channel, so the channel line does nothing.
            items(data.videos, key = VideoIdKey) { video ->
                MobileVideoCard(video, mediaUrl, onVideoClick, {}, Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp))
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
    )
}
