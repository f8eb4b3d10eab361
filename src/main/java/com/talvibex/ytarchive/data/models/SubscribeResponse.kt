/*
 * Subscription reply pairing a subscribed flag with its channel_slug.
 */
package com.talvibex.ytarchive.data.models

data class SubscribeResponse(
    val subscribed: Boolean,
    val channel_slug: String
)
