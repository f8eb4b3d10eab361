package com.talvibex.ytarchive

import com.talvibex.ytarchive.ui.AppViewModel

/**
 * Toggles the subscription of the channel route's slug; without a slug it does nothing.
 */
internal class ChannelSubscribeAction(
    private val slug: String?,
    private val viewModel: AppViewModel,
) : Function0<Unit> {
    override fun invoke() {
        slug?.let { viewModel.toggleSubscribe(it) }
    }
}
