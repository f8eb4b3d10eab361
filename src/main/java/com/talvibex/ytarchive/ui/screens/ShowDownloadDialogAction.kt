/*
 * A no-argument action that opens the download dialog by setting the shared flag; it never resets
 * it.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDownloadDialogAction(
    private val showDownloadDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDownloadDialog.value = true
    }
}
