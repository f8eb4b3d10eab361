package com.talvibex.ytarchive

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.SubscriptionsScreen

import kotlinx.coroutines.CoroutineScope

/**
 * The subscriptions feed: the subscribed channels' videos, reloaded each time the route enters
 * composition.
 */
@Composable
internal fun SubscriptionsRouteContent(
    viewModel: AppViewModel,
    mediaUrl: (String?) -> String,
    navController: NavHostController,
    scope: CoroutineScope,
    drawerState: DrawerState,
) {
    LaunchedEffect(Unit) { SubscriptionsLoadEffect(viewModel)() }
    val onVideoClick = remember(viewModel, navController) { SubscriptionsVideoClick(viewModel, navController) }
    SubscriptionsScreen(
        viewModel.subscriptionVideosState,
        mediaUrl,
        onVideoClick = { onVideoClick(it) },
        onChannelClick = channelSelected(scope, viewModel, navController, drawerState),
    )
}
