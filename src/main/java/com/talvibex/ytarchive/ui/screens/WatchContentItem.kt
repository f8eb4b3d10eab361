package com.talvibex.ytarchive.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.session.MediaController
import com.talvibex.ytarchive.data.models.Video

/**
 * Holds the state and callbacks for the player row. Reading the MutableState values during
 * composition makes this item recompose when they change.
 */
internal class WatchContentItem(
    private val isFullscreen: MutableState<Boolean>,
    private val context: Context,
    private val controller: MutableState<MediaController?>,
    private val manuallyForcedLandscape: MutableState<Boolean>,
    private val upNextVideo: MutableState<Video?>,
    private val mediaUrl: (String) -> String,
    private val upNextIsPlaylistContinuation: MutableState<Boolean>,
    private val playlistId: Int?,
    private val onPlaylistNext: (Video, Int) -> Unit,
    private val onVideoClick: (Video) -> Unit,
    private val upNextSecondsLeft: MutableState<Int>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Height follows the width at 16:9, so a 360dp-wide row is 202.5dp tall before the player
        // draws anything.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f),
        ) {
            // The player view is recreated whenever the fullscreen state changes.
            key(isFullscreen.value) {
                // Everything under the key is discarded when it changes, so the factory builds a
                // new view and update then runs on it with the controller state.
                AndroidView(
                    factory = PlayerViewFactory(context),
                    modifier = Modifier.fillMaxSize(),
                    update = PlayerViewUpdate(controller),
                )
            }
            // Declared after the player so it draws above it inside the Box.
            IconButton(
                onClick = FullscreenToggle(isFullscreen, manuallyForcedLandscape),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(6.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.Fullscreen,
                    contentDescription = "Fullscreen",
                )
            }
            // The up-next overlay is never shown in fullscreen, even with a next video queued.
            if (!isFullscreen.value) {
                // Nothing is drawn while no next video is set. next is captured here, so onPlay
                // acts on the video this overlay shows.
                upNextVideo.value?.let { next ->
                    UpNextOverlay(
                        video = next,
                        secondsLeft = upNextSecondsLeft.value,
                        mediaUrl = mediaUrl,
                        onDismiss = UpNextDismiss(
                            upNextVideo = upNextVideo,
                        ),
                        onPlay = UpNextPlay(
                            next = next,
                            playlistId = playlistId,
                            onPlaylistNext = onPlaylistNext,
                            onVideoClick = onVideoClick,
                            upNextVideo = upNextVideo,
                            upNextIsPlaylistContinuation = upNextIsPlaylistContinuation,
                        ),
                    )
                }
            }
        }
    }
}
