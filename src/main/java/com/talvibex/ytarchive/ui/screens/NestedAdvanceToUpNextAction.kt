/*
 * Performs the same up-next advance as AdvanceToUpNextAction, built as its own class, and is
 * usable wherever a no-argument callback is needed.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState
import com.talvibex.ytarchive.data.models.Video

internal class NestedAdvanceToUpNextAction(
    private val next: Video,
    private val playlistId: Int?,
    private val onPlaylistNext: (Video, Int?) -> Unit,
    private val onVideoClick: (Video) -> Unit,
    private val upNextVideoState: MutableState<Video?>,
    private val upNextIsPlaylistContinuationState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Passes the captured next video, playlist id, both callbacks and both up-next states to
        // advanceToUpNext by name, so their order here need not match the parameter order.
        advanceToUpNext(
            playlistId = playlistId,
            onPlaylistNext = onPlaylistNext,
            onVideoClick = onVideoClick,
            upNextVideoState = upNextVideoState,
            upNextIsPlaylistContinuationState = upNextIsPlaylistContinuationState,
            next = next,
        )
    }
}
