/*
 * Unread count reply whose unread_count defaults to zero.
 */
package com.talvibex.ytarchive.data.models

data class UnreadCountResponse(
    val unread_count: Int = 0
)
