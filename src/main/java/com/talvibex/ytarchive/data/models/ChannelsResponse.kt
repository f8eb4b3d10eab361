/*
 * Wraps a list of channels, which defaults to empty when none is given.
 */
package com.talvibex.ytarchive.data.models

data class ChannelsResponse(
    val channels: List<Channel> = emptyList()
)
