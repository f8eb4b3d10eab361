/*
 * Holds the release notes shown to users, keyed by integer version code, and picks out the ones a
 * user has not seen yet. changesSince keeps the keys above the last seen version up to and
 * including the current one, sorts them by key, and joins their lists in ascending version order.
 */
package com.talvibex.ytarchive.data

/**
 * User-facing "what's new" notes, keyed by versionCode.
 */
object ChangeLog {
    /**
     * A version with no notes has no key, and changesSince passes over it. Within one version the
     * list order is the order the notes are shown in.
     */
    val entries: Map<Int, List<String>> = mapOf(
        2 to listOf(
            "Subscribe to channels and find them in the menu",
            "Get notified when a channel you're subscribed to uploads",
            "Pull down on the home screen to refresh",
            "Video now goes fullscreen automatically when you rotate your phone",
        ),
        3 to listOf(
            "Fixed: Server Settings did nothing if you were already signed in",
            "The default server address is now filled in automatically",
            "The app can now check for and prompt you to install updates",
        ),
        4 to listOf(
            "Channels now show their real logo instead of a plain letter",
        ),
        5 to listOf(
            "Subscriptions is now its own page - all videos from your subscribed channels, newest first",
            "The app version now shows at the bottom of the menu",
        ),
        6 to listOf(
            "You can now tap a channel's name under any video to open that channel",
        ),
        7 to listOf(
            "New: download videos for offline viewing - tap the download icon on a video, find it later under Offline in the menu",
        ),
        8 to listOf(
            "New video notifications are now more reliable when the app is closed - you may be asked to exempt the app from battery optimization",
            "You can now choose a quality (and see its file size) before downloading a video for offline viewing",
        ),
        9 to listOf(
            "New: Video Preferences in Settings - turn autoplay on/off, and choose whether the next video plays automatically after a 7 second countdown",
        ),
        10 to listOf(
            "Videos now show a progress bar for how much you've watched, and resume where you left off",
            "Recommended videos now skip ones you've already watched",
            "A video only counts as \"watched\" once you've actually watched 80% of it",
        ),
        11 to listOf(
            "New: My Playlists is now in the menu, and channels show their playlists too",
            "You can now play through a whole playlist, like on YouTube",
        ),
        12 to listOf(
            "Fixed: resuming a video didn't restore your position when Autoplay was turned off",
            "New: Continue Watching row on Home for videos you started but didn't finish",
            "The watch page now shows the full playlist queue when playing from a playlist",
        ),
        13 to listOf(
            "Fixed: fullscreen when rotating the phone could get stuck and not return to normal when turning back upright",
        ),
        14 to listOf(
            "New: video keeps playing in the background when you switch apps or lock your phone",
            "Fixed: going back after watching a recommended/auto-played video lost your progress and took you further back than expected",
            "Long descriptions are now collapsed with a \"More\" button instead of always shown in full",
        ),
    )

    /** Every change worth showing to a user who last saw [lastSeenVersionCode]. */
    fun changesSince(lastSeenVersionCode: Int, currentVersionCode: Int): List<String> {
        // A shortcut for the no-upgrade and downgrade cases; the range below would be empty for
        // these anyway, so the result is the same.
        if (lastSeenVersionCode >= currentVersionCode) return emptyList()
        // The range leaves out the last seen version and includes the current one: last seen 12
        // and current 14 gives 13..14, so the one note for 13 comes first, then the three for 14.
        // toSortedMap keeps the output ascending even if keys were declared out of order, and a
        // current code above every key just adds nothing.
        return entries.filter { (version, _) -> version in (lastSeenVersionCode + 1)..currentVersionCode }
            .toSortedMap()
            .values.flatten()
    }
}
