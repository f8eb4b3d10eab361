/*
 * Handles the system's download-complete broadcast by finding the matching manifest entry and
 * recording whether the download succeeded. It queries DownloadManager for the row's status and
 * local URI. On success it stores the file path from that URI, falling back to the path already in
 * the entry.
 */
package com.talvibex.ytarchive.data

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

class DownloadCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // -1 is the default given above, so this means the intent carried no download id.
        if (downloadId == -1L) return

        val manifest = DownloadManifest(context)
        // Downloads that have no manifest entry are ignored.
        val entry = manifest.getByDownloadId(downloadId) ?: return

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor = dm.query(DownloadManager.Query().setFilterById(downloadId))
        cursor?.use {
            // If DownloadManager no longer has the row, the entry keeps its previous status.
            if (!it.moveToFirst()) return
            val statusIdx = it.getColumnIndex(DownloadManager.COLUMN_STATUS)
            val localUriIdx = it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
            val status = if (statusIdx >= 0) it.getInt(statusIdx) else -1
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                val localUri = if (localUriIdx >= 0) it.getString(localUriIdx) else null
                val path = localUri?.let { u -> Uri.parse(u).path } ?: entry.videoLocalPath
                manifest.upsert(
                    entry.copy(
                        status = "complete",
                        videoLocalPath = path,
                    )
                )
            } else {
                // Any status other than successful is recorded as failed, including -1 when the
                // status column is missing.
                manifest.upsert(entry.copy(status = "failed"))
            }
        }
    }
}
