/*
 * Version record where every field has a default: zero, empty strings, or an empty changelog list.
 */
package com.talvibex.ytarchive.data.models

data class VersionInfo(
    val versionCode: Int = 0,
    val versionName: String = "",
    val apkUrl: String = "",
    val changelog: List<String> = emptyList()
)
