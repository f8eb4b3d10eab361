/*
 * Callback that forwards a video id, playback position and duration, in seconds, to
 * AppViewModel.reportProgress unchanged.
 */
package com.talvibex.ytarchive

import com.talvibex.ytarchive.ui.AppViewModel

internal class ProgressReportAction(
    private val viewModel: AppViewModel,
) : Function3<String, Double, Double, Unit> {
    override fun invoke(videoId: String, positionSec: Double, durationSec: Double) {
        viewModel.reportProgress(videoId, positionSec, durationSec)
    }
}
