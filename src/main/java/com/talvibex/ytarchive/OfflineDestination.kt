/*
 * Renders the downloads list as a navigation destination. It refreshes downloads from the view
 * model when first shown, sends taps to the offline_watch route for that id, and sends removals
 * back to the view model.
 */
package com.talvibex.ytarchive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.screens.OfflineScreen

internal class OfflineDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on Unit, so the reload runs once each time this destination enters composition,
        // not on every recomposition.
        LaunchedEffect(Unit) {
            viewModel.loadDownloads()
        }
        OfflineScreen(
            videos = viewModel.downloadedVideos,
            onOpenVideo = { navController.navigate("offline_watch/${it.id}") },
            onRemove = { viewModel.removeDownload(it.id) }
        )
    }
}
