/*
 * Opens a video by loading it and then navigating to its watch route.
 */
package com.talvibex.ytarchive

import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.AppViewModel

internal class WatchVideoAction(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) : Function1<Video, Unit> {
    override fun invoke(video: Video) {
        viewModel.loadVideo(video.id)
        // For a video id "abc" the route is "watch/abc". Any earlier watch entry is popped first.
        navController.navigate("watch/${video.id}", WatchNavOptions)
    }
}
