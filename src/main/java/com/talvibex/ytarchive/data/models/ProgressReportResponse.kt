/*
 * Progress report reply; video_id may be null and watched defaults to false.
 */
package com.talvibex.ytarchive.data.models

data class ProgressReportResponse(
    val status: String,
    val video_id: String? = null,
    val watched: Boolean = false
)
