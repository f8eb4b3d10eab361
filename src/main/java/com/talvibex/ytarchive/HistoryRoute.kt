/*
 * Renders the history screen as a navigation destination. On entry it asks the view model to load
 * history and passes the view model's history state to the screen. The screen's callbacks become
 * view-model calls and navigation: a video tap opens the watch route, clear empties the history,
 * and a channel tap hands a Channel built from the item to goToChannel, along with the shared
 * scope and drawer state.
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
import com.talvibex.ytarchive.ui.screens.HistoryScreen

import kotlinx.coroutines.CoroutineScope

class HistoryRoute(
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
        // Keyed on Unit, so the load runs once each time the route enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) { viewModel.loadHistory() }
        HistoryScreen(
            historyState = viewModel.historyState,
            mediaUrl = mediaUrl,
            onVideoClick = {
                viewModel.loadVideo(it.id)
                navController.navigate("watch/${it.id}")
            },
            onClear = { viewModel.clearHistory() },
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
