/*
 * Sorts downloaded videos so the most recently downloaded comes first.
 */
package com.talvibex.ytarchive.ui

import com.talvibex.ytarchive.data.models.DownloadedVideo

/** Compares downloaded videos newest-first (descending downloadedAt). */
class DownloadedAtComparator : Comparator<DownloadedVideo> {
    /**
     * Passing b before a reverses the natural order, giving descending timestamps.
     */
    override fun compare(a: DownloadedVideo, b: DownloadedVideo): Int =
        compareValues(b.downloadedAt, a.downloadedAt)
}
