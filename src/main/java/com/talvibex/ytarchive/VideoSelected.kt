/*
 * Builds a video-tap callback that starts loading the video in the view model, then navigates to
 * watch/{id}.
 */
package com.talvibex.ytarchive

import androidx.navigation.NavHostController
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.AppViewModel

internal fun videoSelected(viewModel: AppViewModel, navController: NavHostController): (Video) -> Unit = { video ->
    viewModel.loadVideo(video.id)
    navController.navigate("watch/${video.id}")
}
