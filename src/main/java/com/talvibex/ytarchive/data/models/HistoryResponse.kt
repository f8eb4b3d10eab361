/*
 * Holds a list of videos, which is empty unless one is given.
 */
package com.talvibex.ytarchive.data.models

data class HistoryResponse(
    val videos: List<Video> = emptyList()
)
