/*
 * Detaches any player from the view by setting player to null.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.media3.ui.PlayerView

internal object PlayerViewReleaseAction : (PlayerView) -> Unit {
    override fun invoke(view: PlayerView) {
        view.player = null
    }
}
