package com.talvibex.ytarchive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.AuthState
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.HomeScreen

import kotlinx.coroutines.CoroutineScope

// Home destination: the connect prompt while logged out, otherwise the home screen.
internal class AppRootContent(
    private val viewModel: AppViewModel,
    private val mediaUrl: (String) -> String,
    private val authState: State<AuthState?>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C:MainActivity.kt#py3y87")
        // Trace start and end are gated on the same check, so trace events stay paired.
        if (isTraceInProgress()) {
            traceEventStart(1054955026, changed, -1, "com.talvibex.ytarchive.AppRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:219)")
        }
        // Only LoggedOut shows the prompt. A null (not yet known) or any other state falls through
        // to the home screen.
        if (authState.value is AuthState.LoggedOut) {
            // Each branch has its own replaceable group key, so a change in auth state replaces
            // the slot contents instead of reusing them.
            composer.startReplaceableGroup(1251672639)
            sourceInformation(composer, "220@9736L162")
            NotConnectedPrompt(NotConnectedPromptAction(navController), composer, 0)
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(1251914780)
            sourceInformation(composer, "224@9960L805")
            // New callback objects are built on every recomposition, each capturing the current
            // controller, scope and drawer.
            HomeScreen(viewModel.homeState, viewModel.channelsState, viewModel.continueWatching, mediaUrl, HomeVideoAction(viewModel, navController), GoToChannelAction(coroutineScope, viewModel, navController, drawerState), LoadHomeAction(viewModel), RefreshHomeAction(viewModel), composer, 512, 0)
            composer.endReplaceableGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
