/*
 * On dispose, releases the media controller future and then clears the stored controller, so later
 * reads of the state see null.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController
import com.google.common.util.concurrent.ListenableFuture

class WatchContentReleaseEffect(
    private val controllerFuture: ListenableFuture<MediaController>,
    private val controllerState: MutableState<MediaController?>,
) : DisposableEffectResult {
    override fun dispose() {
        // releaseFuture covers both cases: it cancels a pending future and releases the controller
        // of a completed one.
        MediaController.releaseFuture(controllerFuture)
        setWatchContentController(controllerState, null)
    }
}
