/*
 * On confirm, reads the currently selected download level from its state and passes that string to
 * onConfirm.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState

internal class DownloadQualityConfirmAction(
    private val onConfirm: (String) -> Unit,
    private val selectedLevelState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(selectedDownloadLevel(selectedLevelState))
    }
}
