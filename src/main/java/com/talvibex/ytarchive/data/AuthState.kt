/*
 * Models authentication as exactly two states, and only LoggedIn carries a token and user.
 */
package com.talvibex.ytarchive.data

import com.talvibex.ytarchive.data.models.UserInfo

sealed class AuthState {
    data class LoggedIn(val token: String, val user: UserInfo) : AuthState()
    data object LoggedOut : AuthState()
}
