package com.talvibex.ytarchive.data

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.talvibex.ytarchive.data.models.DownloadedVideo
import com.talvibex.ytarchive.data.models.Video
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Mengambil file video ke external files dir app via DownloadManager. Untuk file yang
 * di-transcode, kita tunggu dulu sampai server selesai (status=ready), lalu baru enqueue
 * ke URL final.
 */
class VideoDownloader(
    private val context: Context,
    private val manifest: DownloadManifest
) {
    private val client = OkHttpClient()

    /**
     * Mulai proses download untuk satu video + kualitas tertentu.
     * Thumbnail dan polling transcode jalan di background thread.
     *
     * [mediaUrl] untuk resolve relative path jadi absolute URL.
     */
    fun startDownload(
        video: Video,
        level: String,
        mediaUrl: (String) -> String,
        api: ApiService
    ) {
        val rawThumb = video.thumbnail_url?.let { mediaUrl(it) }
        val baseEntry = DownloadedVideo(
            id = video.id,
            title = video.title,
            channelName = video.channel_name,
            channelSlug = video.channel_slug,
            durationFormatted = video.duration_formatted,
            status = if (level == "high") "downloading" else "preparing",
            quality = level
        )
        // Written before any thread starts, so the later manifest.get calls in the thumbnail and
        // polling threads find the entry.
        manifest.upsert(baseEntry)

        // Thumbnail boleh async, ga harus nunggu video-nya kelar.
        if (!rawThumb.isNullOrBlank()) {
            Thread { fetchThumbnail(video.id, rawThumb) }.start()
        }

        if (level == "high") {
            // File original langsung bisa — ga perlu tunggu server.
            enqueueSystemDownload(video, mediaUrl(video.media_url))
            return
        }

        // Kualitas lain: server harus transcode dulu. Poll sampai ready.
        Thread {
            // resolveTranscodedUrl blocks with runBlocking for up to about 12 minutes, so it only
            // runs on this separate thread.
            val finalUrl = resolveTranscodedUrl(api, video.id, level, mediaUrl)
            if (finalUrl == null) {
                // Copy the current manifest entry, not baseEntry, so a thumbnail path saved
                // meanwhile is kept. If the entry was removed, nothing is written.
                synchronized(manifest) { manifest.get(video.id)?.let { manifest.upsert(it.copy(status = "failed")) } }
                return@Thread
            }
            // An entry removed while the server prepared the file is not downloaded.
            synchronized(manifest) { manifest.get(video.id)?.let { manifest.upsert(it.copy(status = "downloading")) } } ?: return@Thread
            enqueueSystemDownload(video, finalUrl)
        }.start()
    }

    /** Enqueue download fisik ke DownloadManager + simpan downloadId ke manifest. */
    private fun enqueueSystemDownload(video: Video, videoUrl: String) {
        // The name depends only on the video id, so every quality level targets the same path.
        val fileName = "${video.id}.mp4"
        val request = DownloadManager.Request(Uri.parse(videoUrl))
            .setTitle(video.title)
            .setDescription("Downloading for offline viewing")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "offline_videos/$fileName")
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = dm.enqueue(request)

        // downloadId is kept so removeDownload can cancel the system download later.
        synchronized(manifest) { manifest.get(video.id)?.let { manifest.upsert(it.copy(downloadId = id)) } }
    }

    /**
     * Poll status kualitas di server sampai selesai processing.
     * Return URL file final (abs) kalau sukses, null kalau error/timeout.
     */
    private fun resolveTranscodedUrl(
        api: ApiService,
        videoId: String,
        level: String,
        mediaUrl: (String) -> String
    ): String? = runBlocking {
        repeat(180) { // max ~12 menit polling (180 x 4 detik)
            // One failed request ends polling at once, with no retry.
            val resp = try {
                api.getQuality(videoId, level)
            } catch (_: Exception) {
                return@runBlocking null
            }
            // A "ready" reply without a url also returns null, so the caller marks the entry
            // failed.
            when (resp.status) {
                "ready" -> return@runBlocking resp.url?.let { mediaUrl(it) }
                "processing" -> delay(4000)
                else -> return@runBlocking null // status lain dianggap gagal
            }
        }
        null
    }

    /** Download thumbnail dan simpan offline. */
    private fun fetchThumbnail(videoId: String, thumbUrl: String) {
        try {
            val request = Request.Builder().url(thumbUrl).build()
            client.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return
                val bytes = resp.body?.bytes() ?: return
                val dir = File(context.getExternalFilesDir(null), "offline_thumbs")
                dir.mkdirs()
                val file = File(dir, "$videoId.jpg")
                FileOutputStream(file).use { it.write(bytes) }
                synchronized(manifest) {
                    manifest.get(videoId)?.let { manifest.upsert(it.copy(thumbnailLocalPath = file.absolutePath)) }
                }
            }
        } catch (_: Exception) {
            // gagal download thumbnail bukan masalah fatal, diabaikan
        }
    }

    /** Hapus file lokal + entry manifest + download di DownloadManager. */
    fun removeDownload(videoId: String) {
        // The manifest entry is removed first. If there is none, files and downloads are left
        // alone.
        val entry = manifest.remove(videoId) ?: return
        entry.videoLocalPath?.let { runCatching { File(it).delete() } }
        entry.thumbnailLocalPath?.let { runCatching { File(it).delete() } }
        // Only ids >= 0 are passed to DownloadManager. A negative id means nothing was enqueued.
        if (entry.downloadId >= 0) {
            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            runCatching { dm.remove(entry.downloadId) }
        }
    }
}
