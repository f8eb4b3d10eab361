/*
 * Profile update reply pairing a status string with a UserInfo.
 */
package com.talvibex.ytarchive.data.models

data class UpdateProfileResponse(
    val status: String,
    val user: UserInfo
)
