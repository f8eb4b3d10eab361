/*
 * Composable callable that picks what the home destination renders from the current auth state.
 * Its invoke reads authState.value on each composition, so a change of state switches between the
 * connect prompt and HomeScreen. HomeScreen gets the view model's home, channel and
 * continue-watching state, plus action objects built from the shared viewModel, navController,
 * coroutineScope and drawerState.
 */
package com.talvibex.ytarchive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.AuthState
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.HomeScreen

import kotlinx.coroutines.CoroutineScope

// Home destination: the connect prompt while logged out, otherwise the home screen.
internal class AppRootContent(
    private val viewModel: AppViewModel,
    private val mediaUrl: (String?) -> String,
    private val authState: State<AuthState?>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        // A null auth value is not LoggedOut, so it takes the else branch and shows HomeScreen.
        if (authState.value is AuthState.LoggedOut) {
            NotConnectedPrompt(NotConnectedPromptAction(navController))
        } else {
            // Taps and loads in HomeScreen reach the view model and navigation through these
            // wrappers.
            HomeScreen(viewModel.homeState, viewModel.channelsState, viewModel.continueWatching, mediaUrl, WatchVideoAction(viewModel, navController), GoToChannelAction(coroutineScope, viewModel, navController, drawerState), LoadHomeAction(viewModel), RefreshHomeAction(viewModel))
        }
    }
}
