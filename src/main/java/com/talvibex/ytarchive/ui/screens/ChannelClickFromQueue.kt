/*
 * Queue-row click callback: builds a Channel from the video's channel_slug and channel_name and
 * passes it to onChannelClick.
 */
package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.Video

internal class ChannelClickFromQueue(private val onChannelClick: (Channel) -> Unit, private val qv: Video) : () -> Unit {
                override fun invoke() {
                    onChannelClick(Channel(qv.channel_slug, qv.channel_name))
                }
            }
