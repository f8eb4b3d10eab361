/*
 * Describes one channel by slug and name; the other fields are optional, with the video count
 * defaulting to zero.
 */
package com.talvibex.ytarchive.data.models

data class Channel(
    val slug: String,
    val name: String,
    val avatar_color: String? = null,
    val video_count: Int = 0,
    val youtube_url: String? = null,
    val avatar_url: String? = null,
    val banner_url: String? = null
)
