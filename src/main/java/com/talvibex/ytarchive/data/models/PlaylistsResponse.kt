/*
 * Wraps a list of playlists, which is empty unless one is given.
 */
package com.talvibex.ytarchive.data.models

data class PlaylistsResponse(
    val playlists: List<Playlist> = emptyList()
)
