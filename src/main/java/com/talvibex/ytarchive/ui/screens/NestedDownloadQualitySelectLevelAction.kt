/*
 * Each time it is invoked, writes its captured level string into the shared selected-level state,
 * overwriting the previous selection.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState

internal class NestedDownloadQualitySelectLevelAction(
    private val level: String,
    private val selectedLevelState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setSelectedDownloadLevel(selectedLevelState, level)
    }
}
