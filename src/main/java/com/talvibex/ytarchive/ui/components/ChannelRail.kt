package com.talvibex.ytarchive.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.talvibex.ytarchive.data.models.Channel

/**
 * A sideways-scrolling row of channel avatars, each with its name underneath. Tapping one reports
 * the whole Channel.
 */
@Composable
fun ChannelRail(channels: List<Channel>, mediaUrl: (String?) -> String?, onChannelClick: (Channel) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(channels) { channel ->
            Column(
                modifier = Modifier
                    .width(72.dp)
                    .clickable { onChannelClick(channel) },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ChannelAvatar(channel, mediaUrl, 56.dp)
                Text(
                    text = channel.name,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}

/**
 * A round channel avatar. Without avatar_url it is a circle in avatar_color (a "#RRGGBB" string;
 * missing or unparseable falls back to the primary colour) with the name's first letter.
 */
@Composable
internal fun ChannelAvatar(channel: Channel, mediaUrl: (String?) -> String?, size: Dp) {
    val modifier = Modifier.size(size).clip(CircleShape)
    if (channel.avatar_url != null) {
        RemoteImage(mediaUrl(channel.avatar_url), channel.name, modifier)
    } else {
        val color = channel.avatar_color?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() }
        Box(modifier.background(color ?: MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center) {
            Text(channel.name.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
