/*
 * Turns fullscreen on and marks landscape as manually forced, setting both flags in one call so
 * they change together.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState

internal class EnterFullscreenAction(
    private val isFullscreenState: MutableState<Boolean>,
    private val manuallyForcedLandscapeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setFullscreen(isFullscreenState, true)
        setManuallyForcedLandscape(manuallyForcedLandscapeState, true)
    }
}
