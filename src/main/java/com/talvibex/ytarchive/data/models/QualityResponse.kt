/*
 * Quality reply: status is required, while url and level default to null.
 */
package com.talvibex.ytarchive.data.models

data class QualityResponse(
    val status: String,
    val url: String? = null,
    val level: String? = null
)
