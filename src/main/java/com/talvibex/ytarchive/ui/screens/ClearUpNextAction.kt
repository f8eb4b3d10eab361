/*
 * When invoked as a () -> Unit callback, clears the up-next slot by writing null through
 * setUpNextVideo.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState
import com.talvibex.ytarchive.data.models.Video

internal class ClearUpNextAction(
    private val upNextVideoState: MutableState<Video?>,
) : () -> Unit {
    override fun invoke() {
        setUpNextVideo(upNextVideoState, null)
    }
}
