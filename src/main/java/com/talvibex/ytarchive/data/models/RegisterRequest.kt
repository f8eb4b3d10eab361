/*
 * Registration payload; display_name is optional and defaults to null.
 */
package com.talvibex.ytarchive.data.models

data class RegisterRequest(
    val username: String,
    val password: String,
    val display_name: String? = null
)
