/*
 * Carries a list of videos, which is empty unless one is supplied.
 */
package com.talvibex.ytarchive.data.models

data class LikedResponse(
    val videos: List<Video> = emptyList()
)
