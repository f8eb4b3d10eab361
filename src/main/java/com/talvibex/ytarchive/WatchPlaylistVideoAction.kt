/*
 * Opens a video from a playlist, loading it with its playlist id and then navigating to its watch
 * route.
 */
package com.talvibex.ytarchive

import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.AppViewModel

internal class WatchPlaylistVideoAction(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) : Function2<Video, Int, Unit> {
    override fun invoke(
        video: Video,
        playlistId: Int,
    ) {
        // The load is requested before navigating, so it starts before the watch screen opens.
        viewModel.loadVideo(video.id, playlistId)
        navController.navigate("watch/${video.id}", WatchNavOptionsAlt)
    }
}
