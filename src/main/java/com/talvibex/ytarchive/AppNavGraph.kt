/*
 * Builds the app's navigation host, mapping each route string to a destination composable.
 * AppNavHost wraps authState and savedServerUrl in rememberUpdatedState and hands them, with the
 * view model and navigation helpers, to AppNavGraph, a function object that NavHost runs as its
 * graph builder. Several destinations only read view-model state, so click handlers and
 * goToChannel load data first and navigate second. Shared objects such as the coroutine scope and
 * drawer state let any route close the drawer before moving on.
 */
package com.talvibex.ytarchive

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.talvibex.ytarchive.data.AuthState
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.UserInfo
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.ChannelScreen
import com.talvibex.ytarchive.ui.screens.PlaylistDetailScreen
import com.talvibex.ytarchive.ui.screens.PlaylistsScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    private val user: UserInfo?,
) : (NavGraphBuilder) -> Unit {

    override fun invoke(builder: NavGraphBuilder) {
        with(builder) {
            // Each helper object is constructed and then invoked with the animated-content
            // receiver (this) and the NavBackStackEntry (it), so it gets the same inputs as an
            // inline composable lambda.
            composable("home") { AppRootContent(viewModel, mediaUrl, authState, navController, scope, drawerState)(this, it) }
            composable("search") { SearchRoute(viewModel, mediaUrl, navController, scope, drawerState)(this, it) }
            composable("history") { HistoryRoute(viewModel, mediaUrl, navController, scope, drawerState)(this, it) }
            composable("liked") { LikedRoute(viewModel, mediaUrl, navController, scope, drawerState)(this, it) }
            composable("subscriptions") {
                SubscriptionsRouteContent(viewModel, mediaUrl, navController, scope, drawerState)
            }
            composable("settings") {
                SettingsRouteContent(viewModel, authState, navController, savedServerUrl)
            }
            // A missing slug argument yields null, which makes isSubscribed false. The channel
            // data is not loaded here; the screen reads channelState, which goToChannel fills
            // before navigating.
            composable("channel/{slug}") { backStackEntry ->
                val slug = backStackEntry.arguments?.getString("slug")
                ChannelScreen(
                    viewModel.channelState,
                    mediaUrl,
                    isSubscribed = slug != null && slug in viewModel.subscribedSlugs,
                    playlists = viewModel.channelPlaylists,
                    onToggleSubscription = ChannelSubscribeAction(slug, viewModel),
                    onPlaylistClick = ChannelPlaylistAction(viewModel, navController),
                    onVideoClick = WatchVideoAction(viewModel, navController),
                )
            }
            composable("playlists") {
                // Load the user's playlists when the route is entered.
                LaunchedEffect(Unit) { viewModel.loadMyPlaylists() }
                // The detail is requested before navigating because the playlist/{id} route only
                // reads playlistDetailState and never loads it itself.
                PlaylistsScreen(viewModel.myPlaylistsState, onPlaylistClick = { p ->
                    viewModel.loadPlaylistDetail(p.id)
                    navController.navigate("playlist/${p.id}")
                })
            }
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
            // Callers load the video before navigating, as the playlist detail click does;
            // WatchDestination loads the videoId argument only on Back from another video.
            composable("watch/{videoId}") { WatchDestination(viewModel, mediaUrl, user, navController, scope, drawerState)(this, it) }
            composable("offline") { OfflineDestination(viewModel, navController)(this, it) }
            composable("offline_watch/{videoId}") { OfflineWatchDestination(viewModel, scope, navController, drawerState)(this, it) }
        }
    }
}

/** The NavHost over [AppNavGraph], starting at home, inside the scaffold's padding. */
@Composable
internal fun AppNavHost(
    padding: PaddingValues,
    navController: NavHostController,
    viewModel: AppViewModel,
    mediaUrl: (String?) -> String,
    authState: AuthState,
    scope: CoroutineScope,
    drawerState: DrawerState,
    savedServerUrl: String?,
    user: UserInfo?,
) {
    // AppNavGraph implements (NavGraphBuilder) -> Unit, so it can be passed directly as the
    // builder. Passing State objects rather than plain values lets destinations read the latest
    // authState and savedServerUrl through .value when they recompose. The user value, by
    // contrast, is captured as given.
    NavHost(
        navController,
        startDestination = "home",
        modifier = Modifier.padding(padding),
        builder = AppNavGraph(viewModel, mediaUrl, rememberUpdatedState(authState), navController, scope, drawerState, rememberUpdatedState(savedServerUrl), user),
    )
}

/**
 * Closes the drawer, loads the channel, then opens its page. launchSingleTop stops a repeated tap
 * from stacking a second copy of the same channel route.
 */
internal fun goToChannel(
    scope: CoroutineScope,
    viewModel: AppViewModel,
    navController: NavHostController,
    drawerState: DrawerState,
    channel: Channel,
) {
    // close() is a suspending call, so it runs in its own coroutine. The load and navigation below
    // proceed without waiting for the drawer animation to finish.
    scope.launch { drawerState.close() }
    // The load is started before navigating because the channel route only reads channelState.
    viewModel.loadChannel(channel.slug)
    navController.navigate("channel/${channel.slug}") { launchSingleTop = true }
}
