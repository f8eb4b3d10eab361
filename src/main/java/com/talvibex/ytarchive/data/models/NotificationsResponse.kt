/*
 * Wraps a list of notification items, which is empty unless one is given.
 */
package com.talvibex.ytarchive.data.models

data class NotificationsResponse(
    val notifications: List<NotificationItem> = emptyList()
)
