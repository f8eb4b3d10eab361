/*
 * Zero-argument callback that calls refreshHomeAndChannels on the view model when invoked.
 */
package com.talvibex.ytarchive

import com.talvibex.ytarchive.ui.AppViewModel

internal class RefreshHomeAction(
    private val viewModel: AppViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refreshHomeAndChannels()
    }
}
