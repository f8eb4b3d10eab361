/*
 * Exercises the watch page against the test server. Each test signs in and opens a video from Home
 * or from a playlist through the drawer. It then drives the Compose UI and checks the media
 * player's current item, position or state, or it reads the server back through the app's own API
 * client. The tests advance Compose's main clock by hand to fire the screen's timers: the quality
 * retry, progress reports and the up-next countdown.
 */
package com.talvibex.ytarchive

import android.content.pm.ActivityInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.media3.common.Player
import com.talvibex.ytarchive.data.models.ProgressReportRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The watch page: playback through the media session, like, quality, progress, up next, playlists. */
class WatchTest : AppTestBase() {
    /**
     * The app's API client, used to read back what the screen sent to the server.
     */
    private val api get() = app.networkModule.api()
    private val playingId get() = player.currentMediaItem?.mediaId
    /**
     * The watch page's scrolling list, found as the node that offers scroll-to-index.
     */
    private val list get() = compose.onNode(hasScrollToIndexAction())

    private fun openFromHome(title: String = "Sourdough Basics") {
        openDrawerItem("Home")
        waitForText(title)
        compose.onNodeWithText(title).performClick()
        // A known duration means the media item has been loaded into the player.
        waitFor { player.duration > 0 }
    }

    /** Opens the first video of my playlist "Weekend Picks". */
    private fun openFromMyPlaylist() {
        openDrawerItem("My Playlists")
        waitForText("Weekend Picks")
        compose.onNodeWithText("Weekend Picks").performClick()
        waitForText("Misty Forest Walk")
        compose.onNodeWithText("Misty Forest Walk").performClick()
    }

    /** Scrolls the watch page to [text] and taps it. */
    private fun clickInList(text: String) {
        list.performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun back() {
        // Back goes through the activity's dispatcher, as the system back gesture does.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /** Chooses a quality chip and waits until the player has the prepared stream. */
    private fun chooseLevel(label: String) {
        compose.onNodeWithText(label).performClick()
        // The server answers "processing" first; the screen asks again after its 3 s wait.
        waitFor(20_000) {
            compose.mainClock.advanceTimeBy(1_000)
            player.currentMediaItem?.localConfiguration?.uri.toString() == "$root/youtube/media/sourdough03_${label.lowercase()}.mp4"
        }
    }

    /** Brings the current video to its end, as playing does, so the up-next countdown starts. */
    private fun playToEnd() {
        waitFor { player.duration > 0 }
        waitFor {
            // Seeks to the end until the player reports STATE_ENDED, the state the countdown waits
            // for.
            if (player.playbackState != Player.STATE_ENDED) player.seekTo(player.duration)
            player.playbackState == Player.STATE_ENDED
        }
        waitForText("Up next in", substring = true)
    }

    @Test
    fun videoPlaysFromTheServerAtItsSavedPosition() {
        signIn()
        // Stores 1.2 s of 2.0 s on the server before opening, so playback should resume at that
        // point.
        runBlocking { api.reportProgress("sourdough03", ProgressReportRequest(1.2, 2.0)) }
        openFromHome()
        assertEquals("$root/youtube/media/sourdough03.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("Sourdough Basics", player.mediaMetadata.title.toString())
        // Allows 50 ms under the saved 1200 ms and up to 300 ms of play after it.
        assertTrue(player.currentPosition in 1_150..1_500)
    }

    @Test
    fun likeTogglesTheServersLike() {
        signIn()
        openFromHome()
        compose.onNodeWithContentDescription("Like").performClick()
        compose.onNodeWithContentDescription("Liked").assertExists()
        // Polled, since the request to the server can finish after the icon changes.
        waitFor { "sourdough03" in runBlocking { api.me().likes } }
    }

    @Test
    fun mediumPlaysOnceTheServerHasPreparedIt() {
        signIn()
        openFromHome()
        chooseLevel("Medium")
        waitForText("MEDIUM")
    }

    @Test
    fun backAfterARecommendedVideoPlaysTheEarlierVideoAgain() {
        signIn()
        openFromHome()
        clickInList("Misty Forest Walk")
        // Tapping a recommended video replaces the player's item, and back has to bring the
        // earlier one back.
        waitFor { playingId == "forest02" }
        back()
        waitFor { playingId == "sourdough03" }
        assertEquals("Sourdough Basics", player.mediaMetadata.title.toString())
    }

    @Test
    fun qualityChipShowsTheLevelThatPlaysAfterBack() {
        signIn()
        openFromHome()
        chooseLevel("Low")
        compose.onAllNodesWithText("Kitchen Lab").onFirst().performClick()
        waitForText("Bread and Broth")
        back()
        // After returning, the chip for the level chosen earlier is still the selected one.
        waitForText("Low")
        compose.onNodeWithText("Low").assertIsSelected()
    }

    @Test
    fun progressReachesTheServer() {
        signIn()
        openFromHome()
        // Moves to 1 s and advances the clock 6 s so that a timed progress report goes out. The
        // server's history then lists the video.
        player.seekTo(1_000)
        compose.mainClock.advanceTimeBy(6_000)
        waitFor { runBlocking { api.getHistory().videos }.any { it.id == "sourdough03" } }
    }

    @Test
    fun upNextPlaysTheFirstRecommendedAndCancelStopsIt() {
        signIn()
        openFromHome()
        playToEnd()
        compose.onNodeWithText("Cancel").performClick()
        // The 8 s pass any countdown that is left, yet the current video keeps playing.
        compose.mainClock.advanceTimeBy(8_000)
        compose.waitForIdle()
        assertEquals("sourdough03", playingId)
        // Recommended are newest first, the current one left out.
        player.seekTo(0)
        // Replaying to the end restarts the countdown. This time it runs out, and the first
        // recommended video plays.
        playToEnd()
        compose.mainClock.advanceTimeBy(8_000)
        waitFor { playingId == "alpine01" }
    }

    @Test
    fun playlistShowsItsQueueAndMovesOn() {
        signIn()
        openFromMyPlaylist()
        // Position within the playlist's three videos. It moves to 2 / 3 once the countdown ends.
        waitForText("1 / 3")
        playToEnd()
        compose.mainClock.advanceTimeBy(8_000)
        waitForText("2 / 3")
        waitFor { playingId == "rust05" }
    }

    @Test
    fun longDescriptionShowsMoreAndFullscreenHidesTheDetails() {
        signIn()
        openFromMyPlaylist()
        waitForText("Quality:")
        clickInList("More")
        compose.onNodeWithText("Less").assertExists()
        // Scrolls back to the first item so that the Fullscreen control is on screen.
        list.performScrollToIndex(0)
        compose.onNodeWithContentDescription("Fullscreen").performClick()
        compose.waitForIdle()
        // Fullscreen requests sensor landscape and hides the details. Tapping it again restores
        // the unspecified orientation and the details.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compose.activity.requestedOrientation)
        compose.onNodeWithText("Quality:").assertDoesNotExist()
        compose.onNodeWithContentDescription("Fullscreen").performClick()
        compose.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, compose.activity.requestedOrientation)
        compose.onNodeWithText("Quality:").assertExists()
    }

    @Test
    fun createAPlaylistThenSaveTheVideoToIt() {
        signIn()
        openFromHome()
        clickInList("Save to playlist")
        compose.onNodeWithText("New playlist").performTextInput("Road Trip")
        compose.onNodeWithText("Create").performClick()
        waitForText("Road Trip")
        // Reads the new playlist back from the server to get its id.
        val created = runBlocking { api.getMyPlaylists() }.playlists.single { it.title == "Road Trip" }
        back()
        openDialogShowing("Road Trip") { clickInList("Save to playlist") }
        compose.onNodeWithText("Road Trip").performClick()
        waitFor { runBlocking { api.getPlaylist(created.id) }.videos.any { it.id == "sourdough03" } }
    }
}
