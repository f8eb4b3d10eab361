/*
 * Status-only result whose status defaults to the string "ok".
 */
package com.talvibex.ytarchive.data.models

data class StatusResult(
    val status: String = "ok"
)
