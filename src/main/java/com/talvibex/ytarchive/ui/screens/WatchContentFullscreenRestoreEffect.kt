/*
 * Runs when the watch screen's disposable effect ends and undoes fullscreen, but only if
 * fullscreen is still active at that moment. It sets the orientation back to unspecified and shows
 * the system bars again. Activity and window may each be null, and the matching step is then
 * skipped.
 */
package com.talvibex.ytarchive.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class WatchContentFullscreenRestoreEffect(
    private val activity: Activity?,
    private val window: Window?,
    private val isFullscreenState: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (isWatchContentFullscreen(isFullscreenState)) {
            // Let the system choose the orientation again when leaving the player
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

            // Show system bars again
            window?.let {
                // Makes the layout fit inside the system windows again before the bars are shown.
                WindowCompat.setDecorFitsSystemWindows(it, true)
                WindowInsetsControllerCompat(it, it.decorView)
                    .show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }
}
