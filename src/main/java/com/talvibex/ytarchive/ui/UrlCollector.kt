package com.talvibex.ytarchive.ui

import kotlinx.coroutines.flow.FlowCollector

/** Reacts to server URL changes: updates the network module, reloads data when signed in and checks for an update. */
class UrlCollector(private val model: AppViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null or blank URLs are ignored, so nothing is updated or reloaded.
        if (value.isNullOrBlank()) return
        model.networkModule.update(value)
        // Data reloads need a session token; the update check below runs even when signed out.
        if (model.sessionManager.currentToken() != null) {
            model.loadHome()
            model.loadChannels()
            model.refreshMe()
        }
        model.checkForUpdate(value)
    }
}
