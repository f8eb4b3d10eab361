/*
 * Chooses the download indicator for a video from its status string. It shows a small spinner
 * while work is under way, a primary-tinted check once complete, and a download icon in every
 * other case. As a class implementing a composable function type, it can be passed wherever
 * composable content is expected.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class DownloadStatusIcon(private val downloadStatus: String?) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            // Any status not matched below falls to the download icon, including null and
            // unrecognised strings.
            when (downloadStatus) {
                "downloading", "preparing" -> {
                    // "downloading" and "preparing" share this spinner, drawn at 20dp with a 2dp
                    // stroke.
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                }
                "complete" -> {
                    Icon(
                        Icons.Filled.CheckCircle,
                        contentDescription = "Downloaded for offline viewing",
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
                else -> {
                    // Only "failed" switches the label to a retry hint; for example, null or
                    // "queued" both read "Download for offline viewing".
                    Icon(
                        Icons.Filled.Download,
                        contentDescription = if (downloadStatus == "failed") "Download failed - tap to retry" else "Download for offline viewing",
                    )
                }
            }
        }
    }
