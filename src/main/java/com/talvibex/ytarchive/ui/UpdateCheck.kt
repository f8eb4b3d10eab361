package com.talvibex.ytarchive.ui

import com.talvibex.ytarchive.data.UpdateChecker

internal suspend fun AppViewModel.fetchUpdateInfo(serverUrl: String) {
    val normalizedUrl = serverUrl.trim().trimEnd('/')
    val info = UpdateChecker.fetchVersionInfo(normalizedUrl) ?: return
    // Version code of this build
    val currentVersion = 14
    // Only a strictly higher version code is stored; equal or lower is ignored.
    if (info.versionCode > currentVersion) setUpdateInfo(info)
}
