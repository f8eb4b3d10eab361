/*
 * Exercises offline downloads against Robolectric's shadow DownloadManager, which records enqueued
 * requests but never fetches them, so complete() plays the system's part. State is shared through
 * the app's download manifest entry for "sourdough03", which is read afresh on each access, and
 * through the shadow request found by that entry's downloadId. Every test runs download or
 * openDialog first: sign in, open the video from Home, open the quality dialog, pick a level,
 * confirm. High is enqueued at once, while Medium stays "preparing" until a server poll reports
 * the file ready.
 */
package com.talvibex.ytarchive

import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import java.net.URL
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Offline downloads: quality dialog, DownloadManager requests, completion, offline playback, delete. */
// Native graphics, so the Offline list decodes the saved thumbnail for real.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadTest : AppTestBase() {
    private val dm get() = app.getSystemService(DownloadManager::class.java)
    /**
     * Re-read from the manifest on each use, so it turns null once a download is deleted, which
     * the null asserts depend on.
     */
    private val entry get() = app.downloadManifest["sourdough03"]
    /**
     * Needs an entry whose downloadId is already set. The inner shadowOf gives the shadow manager,
     * getRequest returns the recorded Request, and the outer shadowOf exposes its uri, destination
     * and a settable status.
     */
    private fun request() = shadowOf(shadowOf(dm).getRequest(entry!!.downloadId))
    /**
     * Substring match, because the list rows combine a status word with other text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits for the Download icon because the watch screen loads asynchronously; openDialogShowing
     * then reopens the dialog until the "High · " size row has loaded. onFirst is used because the
     * title can appear more than once on Home.
     */
    private fun openDialog() {
        signIn()
        openDrawerItem("Home")
        waitForText("Sourdough Basics")
        compose.onAllNodesWithText("Sourdough Basics").onFirst().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Download").fetchSemanticsNodes().isNotEmpty() }
        openDialogShowing("High · ") { compose.onNodeWithContentDescription("Download").performScrollTo().performClick() }
    }

    /**
     * The level picks its row by prefix, for example "Medium · " selects the medium row whatever
     * size follows it.
     */
    private fun download(level: String) {
        openDialog()
        compose.onNodeWithText("$level · ", substring = true).performClick()
        compose.onNodeWithText("Download").performClick()
        compose.waitForIdle()
    }

    /** The host's part: fetch the url into the destination, set the status, broadcast completion. */
    private fun complete(ok: Boolean): File {
        // High is used because it is enqueued at once, so a request exists to complete.
        download("High")
        val r = request()
        val file = File(r.destination.path!!)
        // On success, creates the destination's folders and copies the bytes from the request's
        // URL on the test server into the destination, as the system would.
        if (ok) file.apply { parentFile!!.mkdirs() }.outputStream().use { out -> URL(r.uri.toString()).openStream().use { it.copyTo(out) } }
        // The status is set on the shadow request so the app's query after the broadcast reads
        // success or failure.
        r.status = if (ok) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, entry!!.downloadId))
        // Idles the main looper so the completion broadcast reaches the app's receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        // Offline decodes the saved thumbnail: open it only once the thumbnail is on disk.
        if (ok) waitFor { entry?.thumbnailLocalPath != null }
        return file
    }

    @Test
    fun dialogListsTheServersLevelsWithSizes() {
        openDialog()
        compose.onNodeWithText("Download quality").assertExists()
        for ((level, suffix) in listOf("High" to "", "Medium" to "_medium", "Low" to "_low")) {
            // Sizes are formatted as whole kilobytes with a US locale; 1,536 bytes gives 1.5 and
            // rounds half up to "2 KB". The suffix maps each level to its file name, such as
            // "_low" to sourdough03_low.mp4.
            val kb = String.format(Locale.US, "%.0f KB", File("stubs/data/media/sourdough03$suffix.mp4").length() / 1024.0)
            compose.onNodeWithText("$level · $kb").assertExists()
        }
    }

    @Test
    fun highEnqueuesTheMediaUrlAtOnce() {
        download("High")
        assertEquals("downloading" to "high", entry!!.status to entry!!.quality)
        assertEquals("$root/youtube/media/sourdough03.mp4", request().uri.toString())
        compose.onNodeWithContentDescription("Downloading").assertExists()
    }

    @Test
    fun mediumWaitsForTheServerThenEnqueuesThePreparedUrl() {
        download("Medium")
        assertEquals("preparing" to "medium", entry!!.status to entry!!.quality)
        // Nothing is enqueued while the server prepares the medium file.
        assertEquals(0, shadowOf(dm).requestCount)
        // A downloadId of -1 (also the value used when the entry is null) means not yet enqueued;
        // 12 s allows for the server being ready at the second poll.
        waitFor(12_000) { (entry?.downloadId ?: -1) >= 0 }
        assertEquals("downloading" to "medium", entry!!.status to entry!!.quality)
        assertEquals("$root/youtube/media/sourdough03_medium.mp4", request().uri.toString())
    }

    @Test
    fun mediumRemovedWhileTheServerPreparesItIsNeverEnqueued() {
        download("Medium")
        openDrawerItem("Offline")
        waitForText("Preparing", substring = true)
        // The entry is still preparing, so nothing has been enqueued.
        assertEquals(0, shadowOf(dm).requestCount)
        compose.onNodeWithContentDescription("Delete").performClick()
        waitForText("No downloads yet.")
        // The server is ready at the second poll, 4 s after the first.
        Thread.sleep(6_000)
        // Sleeping past the second poll proves that a poll finishing after the delete does not
        // enqueue the file.
        assertEquals(0, shadowOf(dm).requestCount)
    }

    @Test
    fun completionMarksTheEntryAndOfflineListsIt() {
        val file = complete(ok = true)
        assertEquals("complete" to file.path, entry!!.status to entry!!.videoLocalPath)
        openDrawerItem("Offline")
        waitForText("Downloaded", substring = true)
    }

    @Test
    fun failedDownloadIsMarkedAndTheListDeletesIt() {
        complete(ok = false)
        // The id is kept before the delete so the request can still be looked up after the entry
        // is gone.
        val id = entry!!.downloadId
        assertEquals("failed", entry!!.status)
        openDrawerItem("Offline")
        waitForText("Failed", substring = true)
        compose.onNodeWithContentDescription("Delete").performClick()
        waitForText("No downloads yet.")
        assertNull(entry)
        // Delete removes the system request as well as the manifest entry.
        assertNull(shadowOf(dm).getRequest(id))
    }

    @Test
    fun downloadedRowPlaysTheLocalFileAndDeleteRemovesIt() {
        val file = complete(ok = true)
        val id = entry!!.downloadId
        openDrawerItem("Offline")
        waitForText("Downloaded", substring = true)
        compose.onNodeWithText("Sourdough Basics").performClick()
        // Playback has started from the local file once the player's current item points at the
        // downloaded path rather than a server URL.
        waitFor { player.currentMediaItem?.localConfiguration?.uri?.path == file.path }
        compose.onNodeWithText("Delete download").performClick()
        waitForText("No downloads yet.")
        // Deleting from the watch screen removes the file and hides the button.
        assertFalse(file.exists() || shown("Delete download"))
        assertNull(entry)
        assertNull(shadowOf(dm).getRequest(id))
    }
}
