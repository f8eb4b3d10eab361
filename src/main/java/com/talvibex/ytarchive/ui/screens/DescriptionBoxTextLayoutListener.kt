/*
 * Feeds text layout results into the description box's overflow flag, which records whether the
 * collapsed text was cut off.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

internal class DescriptionBoxTextLayoutListener(
    private val expandedState: MutableState<Boolean>,
    private val isOverflowingState: MutableState<Boolean>,
) : (TextLayoutResult) -> Unit {
    override fun invoke(layoutResult: TextLayoutResult) {
        // Layouts measured while expanded are skipped, so the flag keeps the value from the last
        // collapsed layout.
        if (!isDescriptionExpanded(expandedState)) {
            setDescriptionOverflowing(isOverflowingState, layoutResult.hasVisualOverflow)
        }
    }
}
