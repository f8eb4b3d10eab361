/*
 * Pairs a channel with one page of its videos and paging counts.
 */
package com.talvibex.ytarchive.data.models

data class ChannelVideosResponse(
    val channel: Channel,
    val videos: List<Video> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val total_pages: Int = 1
)
