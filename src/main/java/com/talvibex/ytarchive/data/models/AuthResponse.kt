/*
 * Holds a status string, the user's info and a token together.
 */
package com.talvibex.ytarchive.data.models

data class AuthResponse(
    val status: String,
    val user: UserInfo,
    val token: String
)
