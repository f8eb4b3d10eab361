/*
 * Given a PlayerView, sets its player to the controller currently read from controllerState. The
 * controller is read again on every call, so a later change to the state is picked up.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController
import androidx.media3.ui.PlayerView

internal class NestedPlayerViewAttachControllerAction(
    private val controllerState: MutableState<MediaController?>,
) : (PlayerView) -> Unit {
    override fun invoke(view: PlayerView) {
        view.player = watchContentController(controllerState)
    }
}
