/*
 * Holds one archived video's metadata and watch state as an immutable value. Only id,
 * channel_slug, channel_name, title and media_url lack defaults.
 */
package com.talvibex.ytarchive.data.models

/**
 * duration_formatted is stored, not derived from duration_sec, so each must be set separately.
 * Their defaults are 0 and "0:00".
 */
data class Video(
    val id: String,
    val channel_slug: String,
    val channel_name: String,
    val title: String,
    val upload_date: String? = null,
    val upload_timestamp: Long? = null,
    val duration_sec: Int = 0,
    val duration_formatted: String = "0:00",
    val file_path: String? = null,
    val media_url: String,
    val thumbnail_url: String? = null,
    val subtitle_url: String? = null,
    val resolution: String? = null,
    val date_added: String? = null,
    val plot: String? = null,
    val watched: Boolean = false,
    val progress_percent: Int? = null,
    val position_sec: Double? = null
)
