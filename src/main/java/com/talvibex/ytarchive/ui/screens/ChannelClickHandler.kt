/*
 * A no-argument callback that builds a Channel from the video's channel_slug and channel_name and
 * hands it to onChannelClick.
 */
package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.Video

internal class ChannelClickHandler(private val onChannelClick: (Channel) -> Unit, private val video: Video) : Function0<Unit> {
    override fun invoke() {
        onChannelClick(Channel(video.channel_slug, video.channel_name))
    }
}
