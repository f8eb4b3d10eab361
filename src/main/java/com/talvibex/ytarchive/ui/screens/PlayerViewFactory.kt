/*
 * Creates a plain PlayerView from the given context, with no layout params set.
 */
package com.talvibex.ytarchive.ui.screens

import android.content.Context
import androidx.media3.ui.PlayerView

internal object PlayerViewFactory : (Context) -> PlayerView {
    override fun invoke(ctx: Context): PlayerView = PlayerView(ctx)
}
