package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.Video

/**
 * A no-argument callback that passes its stored video to onVideoClick when invoked.
 */
internal class VideoClickHandler(private val onVideoClick: (Video) -> Unit, private val video: Video) : Function0<Unit> {
    override fun invoke() {
        onVideoClick(video)
    }
}
