/*
 * One playlist record: only id and title are required, video_count defaults to 0, and every other
 * field may be null.
 */
package com.talvibex.ytarchive.data.models

data class Playlist(
    val id: Int,
    val title: String,
    val channel_slug: String? = null,
    val owner_user_id: Int? = null,
    val youtube_playlist_id: String? = null,
    val created_at: String? = null,
    val video_count: Int = 0
)
