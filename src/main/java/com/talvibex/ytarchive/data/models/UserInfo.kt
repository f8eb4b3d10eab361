/*
 * User record where id and username are required; role defaults to "user" and both autoplay flags
 * to true.
 */
package com.talvibex.ytarchive.data.models

data class UserInfo(
    val id: Int,
    val username: String,
    val display_name: String? = null,
    val avatar_color: String? = null,
    val role: String = "user",
    val autoplay: Boolean = true,
    val autoplay_next: Boolean = true
)
