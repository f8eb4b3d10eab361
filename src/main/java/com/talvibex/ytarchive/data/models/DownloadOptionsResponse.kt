/*
 * Wraps a list of download options, which defaults to empty when none is given.
 */
package com.talvibex.ytarchive.data.models

data class DownloadOptionsResponse(
    val options: List<DownloadOption> = emptyList()
)
