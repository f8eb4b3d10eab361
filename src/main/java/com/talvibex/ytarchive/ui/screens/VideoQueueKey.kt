/*
 * Builds a queue list key; for example, id 42 gives "queue_42".
 */
package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.Video

internal object VideoQueueKey : (Video) -> String {
        override fun invoke(v: Video) = "queue_${v.id}"
    }
