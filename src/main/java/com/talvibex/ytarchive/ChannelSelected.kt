/*
 * Turns a video tap into channel navigation by building a Channel from the video's slug and name.
 */
package com.talvibex.ytarchive

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Returns a lambda for video lists that keeps the given scope and drawer state for goToChannel.
 */
internal fun channelSelected(
    scope: CoroutineScope,
    viewModel: AppViewModel,
    navController: NavHostController,
    drawerState: DrawerState
): (Video) -> Unit = { video ->
    goToChannel(scope, viewModel, navController, drawerState, Channel(video.channel_slug, video.channel_name))
}
