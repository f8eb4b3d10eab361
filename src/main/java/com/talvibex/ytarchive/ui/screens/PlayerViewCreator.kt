/*
 * Builds a PlayerView whose width matches its parent and whose height wraps its content.
 */
package com.talvibex.ytarchive.ui.screens

import android.content.Context
import androidx.media3.ui.PlayerView

internal class PlayerViewCreator(
    private val context: Context,
) : (Context) -> PlayerView {
    override fun invoke(ctx: Context): PlayerView =
        PlayerView(context).apply {
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }
}
