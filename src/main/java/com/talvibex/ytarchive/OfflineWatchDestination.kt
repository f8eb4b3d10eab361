/*
 * Shows one downloaded video for the offline_watch route, found by its videoId argument. From
 * there the user can open the video's channel, or delete the download and leave the screen.
 */
package com.talvibex.ytarchive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.OfflineWatchScreen
import kotlinx.coroutines.CoroutineScope

internal class OfflineWatchDestination(
    private val viewModel: AppViewModel,
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val drawerState: DrawerState
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val id = backStackEntry.arguments?.getString("videoId")
        // Searches the loaded download list first and falls back to the manifest map, so a video
        // missing from the list can still play; a missing argument is looked up as an empty key.
        val video = viewModel.downloadedVideos.find { it.id == id }
            ?: viewModel.downloadManifest[id.orEmpty()]
        // If neither source has the id, this entry renders nothing.
        if (video != null) {
            OfflineWatchScreen(
                video = video,
                onOpenChannel = { goToChannel(scope, viewModel, navController, drawerState, Channel(video.channelSlug, video.channelName)) },
                onDelete = {
                    viewModel.removeDownload(video.id)
                    navController.popBackStack()
                }
            )
        }
    }
}
