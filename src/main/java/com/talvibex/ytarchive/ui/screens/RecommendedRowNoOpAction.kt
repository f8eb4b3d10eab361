/*
 * A shared callback that does nothing when invoked, for slots that require a () -> Unit.
 */
package com.talvibex.ytarchive.ui.screens

internal object RecommendedRowNoOpAction : () -> Unit {
    override fun invoke() {}
}
