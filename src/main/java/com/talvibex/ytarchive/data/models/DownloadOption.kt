/*
 * One download level with an optional byte size and an exactness flag.
 */
package com.talvibex.ytarchive.data.models

data class DownloadOption(
    val level: String,
    val size_bytes: Long? = null,
    val exact: Boolean = false
)
