/*
 * Draws the header block of the home grid from the data passed to the constructor. From top to
 * bottom it shows a channel rail, a continue-watching row, a Recently Added heading and an
 * empty-state message. Only the heading is always drawn; each other section depends on its own
 * input. Content extends LazyGridItemScope, so it can only be called inside a lazy grid item. The
 * videos list is only checked for emptiness here.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.UiState
import com.talvibex.ytarchive.ui.components.ChannelRail

class HomeScreenItemContent(private val channelsState: UiState<List<Channel>>, private val mediaUrl: (String?) -> String?, private val onChannelClick: (Channel) -> Unit, private val continueWatching: List<Video>, private val videos: List<Video>, private val onVideoClick: (Video) -> Unit) {
    @Composable
    fun LazyGridItemScope.Content() {
        Column {
            // The check on channelsState also smart-casts it, so data can be read. Loading, error
            // and empty-success states draw nothing, so a heading never appears without a rail.
            if (channelsState is UiState.Success && channelsState.data.isNotEmpty()) {
                // This is the only heading with top padding, because it may be the first thing in
                // the column.
                Text(
                    text = "Channels",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 8.dp)
                )
                // The same mediaUrl and onChannelClick go to the rail and to the cards below, so
                // channel taps behave the same in both places.
                ChannelRail(channels = channelsState.data, mediaUrl = mediaUrl, onChannelClick = onChannelClick)
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Continue Watching row
            if (continueWatching.isNotEmpty()) {
                Text(
                    text = "Continue Watching",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(start = 16.dp, bottom = 8.dp)
                )
                // A horizontally scrolling row with 16dp edge padding and 12dp gaps between cards.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Every card is fixed at 200dp wide, so the row scrolls sideways rather than
                    // wrapping.
                    items(continueWatching) { video ->
                        MobileVideoCard(video, mediaUrl, onVideoClick, onChannelClick, modifier = Modifier.width(200.dp))
                    }
                }
                // This gap is added only when the row is shown, so an empty row leaves no blank
                // space above Recently Added.
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Recently Added heading
            Text(
                text = "Recently Added",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(start = 16.dp, bottom = 4.dp)
            )

            // Empty state
            if (videos.isEmpty()) {
                // The box fills the full width and centres the message, so it stays centred on any
                // screen width.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text("No videos yet. Archive a channel from the admin panel to see it here.")
                }
            }
        }
    }
}
