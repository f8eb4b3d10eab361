/*
 * Builds a query callback that stores the text in the shared state, then searches with it.
 */
package com.talvibex.ytarchive

import androidx.compose.runtime.MutableState
import com.talvibex.ytarchive.ui.AppViewModel

internal fun searchQueryChange(viewModel: AppViewModel, queryState: MutableState<String>): (String) -> Unit = { q ->
    queryState.value = q
    viewModel.search(q)
}
