/*
 * Records one video kept on the device; unless given, downloadId starts at -1, status at
 * "downloading", and downloadedAt at construction time.
 */
package com.talvibex.ytarchive.data.models

data class DownloadedVideo(
    val id: String,
    val title: String,
    val channelName: String,
    val channelSlug: String,
    val durationFormatted: String,
    val thumbnailLocalPath: String? = null,
    val videoLocalPath: String? = null,
    val downloadId: Long = -1L,
    val status: String = "downloading",
    val downloadedAt: Long = System.currentTimeMillis(),
    val quality: String? = null
)
