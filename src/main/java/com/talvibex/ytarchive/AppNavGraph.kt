package com.talvibex.ytarchive

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.talvibex.ytarchive.data.AuthState
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.UserInfo
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.ChannelScreen
import com.talvibex.ytarchive.ui.screens.PlaylistDetailScreen
import com.talvibex.ytarchive.ui.screens.PlaylistsScreen

import kotlinx.coroutines.CoroutineScope

/**
 * The app's navigation graph: registers one destination per route on the given [NavGraphBuilder].
 */
private class AppNavGraph(
    private val viewModel: AppViewModel,
    private val mediaUrl: (String?) -> String,
    private val authState: State<AuthState>,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val savedServerUrl: State<String?>,
    private val user: UserInfo,
) : (NavGraphBuilder) -> Unit {

    override fun invoke(builder: NavGraphBuilder) {
        with(builder) {
            composable("home") { HomeRouteContent(viewModel, mediaUrl, authState, navController, scope, drawerState) }
            composable("search") { SearchRouteContent(viewModel, mediaUrl, navController, scope, drawerState) }
            composable("history") { HistoryRouteContent(viewModel, mediaUrl, navController, scope, drawerState) }
            composable("liked") { LikedRouteContent(viewModel, mediaUrl, navController, scope, drawerState) }
            composable("subscriptions") {
                SubscriptionsRouteContent(viewModel, mediaUrl, navController, scope, drawerState)
            }
            composable("settings") {
                SettingsRouteContent(viewModel, authState, navController, savedServerUrl)
            }
            composable("channel/{slug}") { backStackEntry ->
                val slug = backStackEntry.arguments?.getString("slug")
                // Channel content comes from shared view-model state, not from the slug. The slug
                // only decides subscription status and what the toggle acts on.
                ChannelScreen(
                    viewModel.channelState,
                    mediaUrl,
                    isSubscribed = slug != null && slug in viewModel.subscribedSlugs,
                    myPlaylists = viewModel.channelPlaylists,
                    onToggleSubscription = ChannelSubscribeAction(slug, viewModel),
                    onFetchPlaylists = ChannelPlaylistAction(viewModel, navController),
                    onVideoAction = ChannelVideoAction(viewModel, navController),
                )
            }
            composable("playlists") {
                // Load the user's playlists when the route is entered.
                LaunchedEffect(Unit) { viewModel.loadMyPlaylists() }
                PlaylistsScreen(viewModel.myPlaylistsState, onPlaylistClick = { p ->
                    viewModel.loadPlaylistDetail(p.id)
                    navController.navigate("playlist/${p.id}")
                })
            }
            // This pattern must match the "playlist/${p.id}" string built by the playlists route.
            composable("playlist/{id}") { backStackEntry ->
                val playlistId = backStackEntry.arguments?.getString("id")?.toIntOrNull()
                PlaylistDetailScreen(
                    viewModel.playlistDetailState,
                    mediaUrl,
                    onVideoClick = { video ->
                        viewModel.loadVideo(video.id, playlistId)
                        navController.navigate("watch/${video.id}")
                    },
                    onChannelClick = { video ->
                        goToChannel(scope, viewModel, navController, drawerState, Channel(video.channel_slug, video.channel_name))
                    },
                )
            }
            // The videoId argument is not read here. Callers load the video before navigating, as
            // the playlist detail click does.
            composable("watch/{videoId}") { WatchRouteContent(viewModel, mediaUrl, user, navController, scope, drawerState) }
            composable("offline") { OfflineRouteContent(viewModel, navController) }
            composable("offline_watch/{videoId}") { OfflineWatchRouteContent(viewModel, scope, navController, drawerState) }
        }
    }
}
