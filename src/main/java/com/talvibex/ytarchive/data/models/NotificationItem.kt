/*
 * One notification record: read_status defaults to 0, and video_id and created_at may be null.
 */
package com.talvibex.ytarchive.data.models

data class NotificationItem(
    val id: Int,
    val title: String,
    val message: String,
    val video_id: String? = null,
    val read_status: Int = 0,
    val created_at: String? = null
)
