/*
 * One-argument callback that passes the given id to AppViewModel.toggleLike.
 */
package com.talvibex.ytarchive

import com.talvibex.ytarchive.ui.AppViewModel

internal class ToggleLikeAction(
    private val viewModel: AppViewModel,
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        viewModel.toggleLike(id)
    }
}
