/*
 * Hosts the watch route by reading the view model's shared watchState and passing it to
 * WatchScreen with callbacks. Liked and download status come from matching the loaded video's id
 * against likedIds and downloadedVideos. Like, progress, download and playlist-next actions go to
 * action objects built on the same view model. Playlist creation navigates to the new playlist
 * once the view model reports its id.
 */
package com.talvibex.ytarchive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvibex.ytarchive.data.models.UserInfo
import com.talvibex.ytarchive.data.models.VideoDetailResponse
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.UiState
import com.talvibex.ytarchive.ui.screens.WatchScreen
import kotlinx.coroutines.CoroutineScope

internal class WatchDestination(
    private val viewModel: AppViewModel,
    private val mediaUrl: (String?) -> String,
    private val user: UserInfo?,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        val watchState = viewModel.watchState
        // Back to this entry after another video was opened from it: load the entry's own video.
        val videoId = entry.arguments?.getString("videoId")
        // Keyed on videoId, so it reruns when the route argument changes, and it reads the state
        // live when it runs. It reloads only when a different video has loaded successfully: for
        // entry watch/a while the state holds b, it loads a. A loading or failed state is left
        // alone.
        LaunchedEffect(videoId) {
            val loaded = (viewModel.watchState as? UiState.Success<VideoDetailResponse>)?.data?.video?.id
            if (videoId != null && loaded != null && loaded != videoId) viewModel.loadVideo(videoId)
        }
        // isLiked falls back to false and downloadStatus to null when the state is not Success or
        // the id is not in the lists. Without a user, both autoplay flags default to true.
        WatchScreen(
            watchState = watchState,
            api = viewModel.networkModule.api(),
            mediaUrl = mediaUrl,
            isLiked = (watchState as? UiState.Success<VideoDetailResponse>)?.data?.video?.id?.let {
                viewModel.likedIds.contains(it)
            } ?: false,
            autoplay = user?.autoplay ?: true,
            autoplayNext = user?.autoplay_next ?: true,
            onSearchChannel = { viewModel.search(it) },
            onOpenVideo = videoSelected(viewModel, navController),
            onOpenChannel = { channel -> goToChannel(scope, viewModel, navController, drawerState, channel) },
            downloadStatus = (watchState as? UiState.Success<VideoDetailResponse>)?.data?.video?.let { current ->
                viewModel.downloadedVideos.firstOrNull { it.id == current.id }?.status
            },
            onDownload = DownloadLevelAction((watchState as? UiState.Success<VideoDetailResponse>)?.data?.video, viewModel),
            onAddToPlaylist = { vid, plId, _ -> viewModel.addToPlaylist(vid, plId) },
            currentPlaylistId = viewModel.currentPlaylistId,
            onCreatePlaylist = { name, _ -> viewModel.createPlaylist(name) { id -> navController.navigate("playlist/$id") } },
            onToggleLike = ToggleLikeAction(viewModel),
            onProgress = ProgressReportAction(viewModel),
            onPlaylistNext = WatchPlaylistVideoAction(viewModel, navController),
        )
    }
}
