/*
 * Turns fullscreen off and clears the manually forced landscape flag, mirroring
 * EnterFullscreenAction so both flags return to false together.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState

internal class ExitFullscreenAction(
    private val isFullscreenState: MutableState<Boolean>,
    private val manuallyForcedLandscapeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setFullscreen(isFullscreenState, false)
        setManuallyForcedLandscape(manuallyForcedLandscapeState, false)
    }
}
