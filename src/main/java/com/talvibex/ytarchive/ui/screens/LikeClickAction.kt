/*
 * A no-argument click action that reports the stored response's video id to the like-toggle
 * callback.
 */
package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.VideoDetailResponse

internal class LikeClickAction(
    private val onToggleLike: (String) -> Unit,
    private val response: VideoDetailResponse,
) : () -> Unit {
    override fun invoke() {
        onToggleLike(response.video.id)
    }
}
