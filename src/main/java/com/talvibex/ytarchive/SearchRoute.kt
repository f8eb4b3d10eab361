package com.talvibex.ytarchive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
    /**
     * The scope parameter shadows the CoroutineScope property, so the channel click below uses
     * this.scope to reach the coroutine scope.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Plain remember: the query lives only while this route is composed and starts empty again
        // once it leaves composition.
        var query by remember { mutableStateOf("") }
        SearchScreen(
            query = query,
            onQueryChange = SearchQueryChange(viewModel, { query = it }),
            searchState = viewModel.searchState,
            mediaUrl = mediaUrl,
            onVideoClick = SearchVideoClick(viewModel, navController),
            onChannelClick = SearchChannelClick(
                this.scope,
                viewModel,
                navController,
                drawerState
            )
        )
    }
}
