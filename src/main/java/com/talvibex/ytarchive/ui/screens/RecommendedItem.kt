/*
 * Renders the recommended video at a list index. It resolves the thumbnail through mediaUrl and
 * hands RecommendedRow click callbacks for the video and for its channel.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.Video

internal class RecommendedItem(private val items: List<Any?>, private val mediaUrl: (String?) -> String, private val onVideoClick: (Video) -> Unit, private val onChannelClick: (Channel) -> Unit) {
            @Composable
            operator fun invoke(itemScope: LazyItemScope, index: Int) {
                // Each item must be a Video; any other value makes this cast throw.
                val rec = items[index] as Video
                val thumbnail = mediaUrl(rec.thumbnail_url)
                // Keyed on the callback and the video, so the lambda is rebuilt only when either
                // of them changes.
                val onClick = remember(onVideoClick, rec) { { onVideoClick(rec) } }
                val onChannel = remember(onChannelClick, rec) { { onChannelClick(Channel(rec.channel_slug, rec.channel_name)) } }
                RecommendedRow(rec, thumbnail, onVideoClick = onClick, onChannelClick = onChannel)
            }
        }
