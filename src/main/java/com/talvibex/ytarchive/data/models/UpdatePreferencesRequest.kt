/*
 * Preferences update carrying both autoplay flags, neither of which has a default.
 */
package com.talvibex.ytarchive.data.models

data class UpdatePreferencesRequest(
    val autoplay: Boolean,
    val autoplay_next: Boolean
)
