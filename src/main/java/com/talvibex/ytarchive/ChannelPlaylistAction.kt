package com.talvibex.ytarchive

import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.models.Playlist
import com.talvibex.ytarchive.ui.AppViewModel

/**
 * Opens one of the channel's playlists: its detail is loaded before navigating, as on My
 * Playlists.
 */
internal class ChannelPlaylistAction(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) : Function1<Playlist, Unit> {
    override fun invoke(playlist: Playlist) {
        viewModel.loadPlaylistDetail(playlist.id)
        navController.navigate("playlist/${playlist.id}")
    }
}
