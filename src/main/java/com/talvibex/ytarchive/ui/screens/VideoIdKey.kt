package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.Video

/**
 * Returns the video's id as its key, whatever else the video holds.
 */
internal object VideoIdKey : Function1<Video, Any> {
    override fun invoke(video: Video): Any = video.id
}
