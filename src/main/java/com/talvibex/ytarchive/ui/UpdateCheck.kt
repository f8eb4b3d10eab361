/*
 * Records update info from the server only when its version code is higher than the running
 * build's.
 */
package com.talvibex.ytarchive.ui

import com.talvibex.ytarchive.BuildConfig
import com.talvibex.ytarchive.data.UpdateChecker

internal suspend fun AppViewModel.fetchUpdateInfo(serverUrl: String) {
    val normalizedUrl = serverUrl.trim().trimEnd('/')
    // A null result returns early and leaves the update state unchanged.
    val info = UpdateChecker.fetchVersionInfo(normalizedUrl) ?: return
    if (info.versionCode > BuildConfig.VERSION_CODE) setUpdateInfo(info)
}
