/*
 * Callback that starts a download at a chosen level for a video fixed when the callback is built.
 */
package com.talvibex.ytarchive

import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.ui.AppViewModel

internal class DownloadLevelAction(
    private val watchVideo: Video?,
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(level: String) {
        // If the video was null at construction, picking a level does nothing.
        watchVideo?.let { video ->
            viewModel.startDownload(video, level)
        }
    }
}
