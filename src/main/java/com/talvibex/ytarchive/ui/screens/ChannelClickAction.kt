/*
 * Turns a channel callback and a video detail response into a no-argument click action that passes
 * on the response's channel.
 */
package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.VideoDetailResponse

internal class ChannelClickAction(
    private val onChannelClick: (Channel) -> Unit,
    private val response: VideoDetailResponse,
) : () -> Unit {
    override fun invoke() {
        onChannelClick(response.channel)
    }
}
