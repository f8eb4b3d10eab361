/*
 * Nav options that pop any watch entry, inclusive, so watch screens replace each other.
 */
package com.talvibex.ytarchive

import androidx.navigation.NavOptionsBuilder

internal object WatchNavOptionsAlt : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        navOptionsBuilder.popUpTo("watch/{videoId}", PopUpToInclusiveAlt)
    }
}
