/*
 * Renders the search screen as a navigation destination and keeps the typed query in local Compose
 * state. Query changes, video taps and channel taps go to helper functions built from the view
 * model, navigation controller, scope and drawer state. Nothing is loaded on entry, and results
 * come from the view model's search state.
 */
package com.talvibex.ytarchive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.SearchScreen

import kotlinx.coroutines.CoroutineScope

class SearchRoute(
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
        // Starts empty and survives recomposition, but remember alone does not keep it once the
        // route leaves composition.
        val query = remember { mutableStateOf("") }
        SearchScreen(
            query = query.value,
            onQueryChange = searchQueryChange(viewModel, query),
            searchState = viewModel.searchState,
            mediaUrl = mediaUrl,
            onVideoClick = videoSelected(viewModel, navController),
            onChannelClick = channelSelected(
                scope,
                viewModel,
                navController,
                drawerState
            )
        )
    }
}
