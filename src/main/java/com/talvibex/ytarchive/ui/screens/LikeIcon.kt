/*
 * Draws a heart whose shape and tint follow the liked flag fixed at construction: filled in the
 * theme's primary color when liked, otherwise an outline. A new instance is needed for the icon to
 * change.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal class LikeIcon(private val liked: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector =
                if (liked) {
                    Icons.Filled.Favorite
                } else {
                    Icons.Filled.FavoriteBorder
                },
            contentDescription = "Like",
            tint =
                if (liked) {
                    MaterialTheme.colorScheme.primary
                } else {
                    // LocalContentColor.current is the color set by the enclosing composable, so
                    // an unliked heart matches the text around it.
                    LocalContentColor.current
                },
        )
    }
}
