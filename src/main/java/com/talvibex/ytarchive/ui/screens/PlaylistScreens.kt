package com.talvibex.ytarchive.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvibex.ytarchive.data.models.Playlist
import com.talvibex.ytarchive.data.models.PlaylistDetailResponse
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.UiState

/**
 * The user's playlists, one tappable row each.
 */
@Composable
fun PlaylistsScreen(myPlaylistsState: UiState<List<Playlist>>, onPlaylistClick: (Playlist) -> Unit) {
    UiStateContent(myPlaylistsState) { playlists ->
        if (playlists.isEmpty()) {
            EmptyText("No playlists yet.")
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                items(playlists) { playlist -> PlaylistRow(playlist, onPlaylistClick) }
            }
        }
    }
}

/**
 * One playlist's videos under its title and video count. The channel line of a card reports the
 * video, and the caller builds the channel from it.
 */
@Composable
fun PlaylistDetailScreen(playlistDetailState: UiState<PlaylistDetailResponse>, mediaUrl: (String?) -> String, onVideoClick: (Video) -> Unit, onChannelClick: (Video) -> Unit) {
    UiStateContent(playlistDetailState) { detail ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            item {
                Column(Modifier.padding(bottom = 16.dp)) {
                    Text(detail.playlist.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text("${detail.playlist.video_count} videos", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            items(detail.videos, key = VideoIdKey) { video ->
                MobileVideoCard(video, mediaUrl, onVideoClick, { onChannelClick(video) }, Modifier.padding(bottom = 16.dp))
            }
        }
    }
}

/**
 * A playlist's title over its video count; tapping the row reports the playlist.
 */
@Composable
internal fun PlaylistRow(playlist: Playlist, onClick: (Playlist) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clickable { onClick(playlist) }
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Text(playlist.title, style = MaterialTheme.typography.titleSmall)
        Text("${playlist.video_count} videos", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
