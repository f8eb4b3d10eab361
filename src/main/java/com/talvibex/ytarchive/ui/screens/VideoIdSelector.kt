/*
 * Selects a video's id to use as its key.
 */
package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.Video

internal object VideoIdSelector : (Video) -> Any {
                override fun invoke(it: Video): Any = it.id
            }
