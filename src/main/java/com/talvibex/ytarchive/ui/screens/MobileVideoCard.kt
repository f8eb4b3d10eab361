package com.talvibex.ytarchive.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.components.RemoteImage
import com.talvibex.ytarchive.ui.components.timeAgo

/**
 * A video card: 16:9 thumbnail with duration badge and watch-progress bar, then title and channel
 * line. Tapping the channel line opens the channel; tapping anywhere else opens the video.
 */
@Composable
fun MobileVideoCard(video: Video, mediaUrl: (String?) -> String?, onVideoClick: (Video) -> Unit, onChannelClick: (Channel) -> Unit, modifier: Modifier = Modifier) {
    Column(modifier.clickable(onClick = VideoClickHandler(onVideoClick, video))) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
        ) {
            RemoteImage(mediaUrl(video.thumbnail_url), video.title, Modifier.fillMaxSize())
            Text(
                text = video.duration_formatted,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(6.dp)
                    .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 4.dp, vertical = 1.dp)
            )
            // Progress is a percentage; values over 100 are drawn as a full bar.
            val progress = video.progress_percent ?: 0
            if (progress > 0) {
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth(progress.coerceAtMost(100) / 100f)
                        .height(3.dp)
                        .background(MaterialTheme.colorScheme.primary)
                )
            }
        }
        Text(
            text = video.title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp)
        )
        // The channel line is its own click target; the channel is rebuilt from slug and name only.
        val ago = timeAgo(video.upload_date)
        Text(
            text = if (ago.isEmpty()) video.channel_name else "${video.channel_name} \u2022 $ago",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .clickable(onClick = ChannelClickHandler(onChannelClick, video))
                .padding(vertical = 2.dp)
        )
    }
}
