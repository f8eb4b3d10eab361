/*
 * A suspending callable that asks the view model to load subscription videos.
 */
package com.talvibex.ytarchive

import com.talvibex.ytarchive.ui.AppViewModel

class SubscriptionsLoadEffect(private val viewModel: AppViewModel) {
    suspend operator fun invoke() {
        viewModel.loadSubscriptionVideos()
    }
}
