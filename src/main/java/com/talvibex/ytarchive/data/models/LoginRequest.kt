package com.talvibex.ytarchive.data.models

/**
 * Both fields are required; the password is sent as typed.
 */
data class LoginRequest(
    val username: String,
    val password: String
)
