package com.talvibex.ytarchive.data.models

/**
 * Paginated video list.
 */
data class VideosResponse(
    val videos: List<Video> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val limit: Int = 24,
    val total_pages: Int = 1
)
