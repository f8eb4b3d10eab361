/*
 * Wraps AppViewModel.loadHome as a zero-argument callback for screens.
 */
package com.talvibex.ytarchive

import com.talvibex.ytarchive.ui.AppViewModel

internal class LoadHomeAction(
    private val viewModel: AppViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loadHome()
    }
}
