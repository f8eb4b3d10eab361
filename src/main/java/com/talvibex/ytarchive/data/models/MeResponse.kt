/*
 * Holds a required authenticated flag, optional user details and two string lists that default to
 * empty.
 */
package com.talvibex.ytarchive.data.models

data class MeResponse(
    val authenticated: Boolean,
    val user: UserInfo? = null,
    val likes: List<String> = emptyList(),
    val subscriptions: List<String> = emptyList()
)
