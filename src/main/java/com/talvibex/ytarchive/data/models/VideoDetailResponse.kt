package com.talvibex.ytarchive.data.models

/**
 * Video payload: video + channel + recommended.
 */
data class VideoDetailResponse(
    val video: Video,
    val channel: Channel,
    val recommended: List<Video> = emptyList()
)
