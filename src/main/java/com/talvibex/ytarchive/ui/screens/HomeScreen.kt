package com.talvibex.ytarchive.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.data.models.VideosResponse
import com.talvibex.ytarchive.ui.UiState

/**
 * The home feed: a full-width header (channels, continue watching, "Recently Added") followed by
 * a grid of video cards, one column on phones and more on wide screens. Pulling down refreshes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(homeState: UiState<VideosResponse>, channelsState: UiState<List<Channel>>, continueWatching: List<Video>, mediaUrl: (String?) -> String, onVideoClick: (Video) -> Unit, onChannelClick: (Channel) -> Unit, onLoad: () -> Unit, onRefresh: () -> Unit) {
    // Keyed on Unit: loads once each time the screen enters composition.
    LaunchedEffect(Unit) { onLoad() }
    PullToRefreshBox(
        isRefreshing = homeState is UiState.Loading,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize()
    ) {
        UiStateContent(homeState) { home ->
            LazyVerticalGrid(
                columns = GridCells.Adaptive(300.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    with(HomeScreenItemContent(channelsState, mediaUrl, onChannelClick, continueWatching, home.videos, onVideoClick)) { Content() }
                }
                items(home.videos, key = VideoIdKey) { video ->
                    MobileVideoCard(video, mediaUrl, onVideoClick, onChannelClick, Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
                }
            }
        }
    }
}
