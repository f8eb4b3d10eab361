/*
 * Handles a video tap by requesting the video from the view model, then navigating to the watch
 * route built from its id, so id "abc" gives "watch/abc".
 */
package com.talvibex.ytarchive

import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.AppViewModel

class SubscriptionsVideoClick(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    operator fun invoke(video: Video) {
        viewModel.loadVideo(video.id)
        navController.navigate("watch/${video.id}")
    }
}
