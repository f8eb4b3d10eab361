/*
 * Renders the liked-videos screen as a navigation destination in the same way as the history
 * route, but without a clear action. On entry it asks the view model to load liked videos and
 * shows the view model's liked state. Taps become view-model calls and navigation.
 */
package com.talvibex.ytarchive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.LikedScreen

import kotlinx.coroutines.CoroutineScope

class LikedRoute(
    private val viewModel: AppViewModel,
    private val mediaUrl: (String?) -> String,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        LaunchedEffect(Unit) { viewModel.loadLiked() }
        LikedScreen(
            likedState = viewModel.likedState,
            mediaUrl = mediaUrl,
            onVideoClick = {
                viewModel.loadVideo(it.id)
                navController.navigate("watch/${it.id}")
            },
            onChannelClick = {
                goToChannel(
                    scope,
                    viewModel,
                    navController,
                    drawerState,
                    Channel(
                        slug = it.channel_slug,
                        name = it.channel_name
                    )
                )
            }
        )
    }
}
