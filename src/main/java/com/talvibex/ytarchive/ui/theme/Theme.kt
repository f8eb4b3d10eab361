/*
 * Defines a near-black dark palette with a red accent and wraps content in a Material 3 theme that
 * always uses this palette with the current typography.
 */
package com.talvibex.ytarchive.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val BackgroundBlack = Color(0xFF0F0F0F)

val SurfaceDark = Color(0xFF181818)

val SurfaceVariantDark = Color(0xFF272727)

val AccentRed = Color(0xFFFF0000)

val TextMuted = Color(0xFFAAAAAA)

/**
 * Red serves as both primary and secondary, and the muted grey is the text color on
 * surface-variant backgrounds.
 */
private val DarkColors = darkColorScheme(
    primary = AccentRed,
    onPrimary = Color.White,
    secondary = AccentRed,
    background = BackgroundBlack,
    onBackground = Color.White,
    surface = SurfaceDark,
    onSurface = Color.White,
    surfaceVariant = SurfaceVariantDark,
    onSurfaceVariant = TextMuted,
    error = Color(0xFFCF6679)
)

@Composable
fun YtArchiveTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DarkColors, typography = MaterialTheme.typography, content = content)
}
