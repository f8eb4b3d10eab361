/*
 * Pairs one required playlist with its videos, which default to an empty list.
 */
package com.talvibex.ytarchive.data.models

data class PlaylistDetailResponse(
    val playlist: Playlist,
    val videos: List<Video> = emptyList()
)
