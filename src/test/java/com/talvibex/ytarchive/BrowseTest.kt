/*
 * Drives the signed-in app through its screens by tapping Compose nodes and waiting for text
 * served by the archive test server from stubs/data, so every title, count and channel name
 * asserted here must match that data. Each test begins with signIn from AppTestBase, which fills
 * Server Settings with the server root and the demo account. home() extends that by opening Home
 * and waiting for a known video. Where a test checks the server itself, it calls the app's suspend
 * API methods inside runBlocking within waitFor, so the call is retried until the condition holds
 * or the timeout fails the test.
 */
package com.talvibex.ytarchive

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Browsing signed in: home, drawer, channels, search, history, subscriptions and playlists. */
class BrowseTest : AppTestBase() {
    /**
     * A getter, so every use asks the app's network module again rather than keeping a client
     * obtained before sign-in.
     */
    private val api get() = app.networkModule.api()
    /**
     * Counts all matches, so it returns true for one or several nodes and false for none without
     * failing, unlike onNodeWithText, which needs exactly one match.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Scrolls before clicking so a node below the visible part of a scrolling screen can still be
     * tapped; it fails if the text matches more than one node.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Finds the single node with a scroll-to-index action (a lazy list) and scrolls it until a
     * child with the text is composed. Lazy lists do not compose off-screen rows, so without this
     * step has and assertExists would miss them.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    /**
     * Waiting for this title confirms that the feed has loaded before a test starts tapping.
     */
    private fun home() { signIn(); openDrawerItem("Home"); waitForText("Sourdough Basics") }

    // Home: newest video and the channel rail; a rail channel opens its page.
    @Test
    fun homeShowsNewestVideoAndChannelRail() {
        home()
        // The "2 videos" count only appears once the channel page has replaced Home, so later
        // asserts do not match Home's rail.
        compose.onNodeWithText("Nature Escapes").performClick()
        waitForText("2 videos")
        compose.onNodeWithText("Channel").assertExists()
        compose.onNodeWithText("Nature Escapes").assertExists()
        compose.onNodeWithText("Alpine Lake Timelapse").assertExists()
    }

    // Drawer: the subscribed channel only, and a route.
    @Test
    fun drawerListsSubscriptionsAndOpensRoutes() {
        signIn()
        waitForText("Kitchen Lab")
        // The demo account is subscribed only to Kitchen Lab, so the drawer must not show the
        // other two channels.
        assertTrue(!has("Code Garage") && !has("Nature Escapes"))
        openDrawerItem("Liked Videos")
        waitForText("Alpine Lake Timelapse")
        assertTrue(!has("Sourdough Basics"))
    }

    // Channel page: its videos, Subscribe on the server, then a channel playlist.
    @Test
    fun channelSubscribeAndPlaylist() {
        home()
        compose.onNodeWithText("Code Garage").performClick()
        waitForText("Intro to Rust Ownership")
        click("Subscribe")
        waitForText("Subscribed")
        // Polls the server until the subscription is stored, then checks that the view model's
        // local set took it as well.
        waitFor { runBlocking { "code-garage" in api.me().subscriptions } }
        assertTrue("code-garage" in viewModel.subscribedSlugs)
        compose.onNodeWithContentDescription("Menu").performClick()
        click("Kitchen Lab")
        waitForText("Bread and Broth")
        // Kitchen Lab was already subscribed, so its page opens in the subscribed state without a
        // tap.
        compose.onNodeWithText("Subscribed").assertExists()
        click("Bread and Broth")
        waitForText("Playlist")
        waitForText("Homemade Ramen Broth")
        compose.onNodeWithText("Bread and Broth").assertExists()
    }

    // Search: a title word finds the video, a blank query shows nothing, the result opens watch.
    @Test
    fun searchFindsAndOpensVideo() {
        signIn()
        openDrawerItem("Search")
        val field = compose.onNodeWithText("Search videos")
        field.performTextInput("ramen")
        waitForText("Homemade Ramen Broth")
        assertTrue(!has("Sourdough Basics"))
        field.performTextClearance()
        // A query made only of whitespace must count as blank: neither a results list nor a "No
        // results" message appears. waitForIdle is used because the assert checks for absence,
        // which waitForText cannot wait on.
        field.performTextInput(" ")
        compose.waitForIdle()
        assertTrue(!has("Homemade Ramen Broth") && !has("No results"))
        field.performTextClearance()
        field.performTextInput("ramen")
        waitForText("Homemade Ramen Broth")
        click("Homemade Ramen Broth")
        waitForText("Watching")
    }

    // History: a reported video is listed; Clear empties it on the server.
    @Test
    fun historyListsAndClears() {
        signIn()
        // Progress is reported straight through the view model, so a history entry exists without
        // playing anything; the server is polled until it holds the entry before the screen opens.
        viewModel.reportProgress("rust05", 3.5, 4.0)
        waitFor { runBlocking { api.getHistory().videos.isNotEmpty() } }
        openDrawerItem("History")
        waitForText("Intro to Rust Ownership")
        click("Clear")
        waitForText("No watch history yet.")
        // Checks the server as well as the screen, so a Clear that only empties the local list
        // would fail here.
        assertTrue(runBlocking { api.getHistory().videos.isEmpty() })
    }

    // Subscriptions: kitchen-lab's videos, newest first.
    @Test
    fun subscriptionsFeedNewestFirst() {
        signIn()
        openDrawerItem("Subscriptions")
        waitForText("Sourdough Basics")
        // Scrolls first so the lower row is composed and has a position to read.
        scrollTo("Homemade Ramen Broth")
        // Reads a node's top edge in root coordinates; a smaller y means higher on screen, so the
        // next assert holds only when the newer video is listed first.
        val y = { t: String -> compose.onNodeWithText(t).fetchSemanticsNode().positionInRoot.y }
        assertTrue(y("Sourdough Basics") < y("Homemade Ramen Broth"))
        assertTrue(!has("Intro to Rust Ownership"))
    }

    // My Playlists: Weekend Picks, its 3 videos, and watch in the playlist's context.
    @Test
    fun myPlaylistOpensVideosAndWatch() {
        signIn()
        openDrawerItem("My Playlists")
        waitForText("Weekend Picks")
        click("Weekend Picks")
        waitForText("3 videos")
        // Each title is scrolled into view before its check, because the lazy list composes only
        // the visible rows.
        listOf("Misty Forest Walk", "Intro to Rust Ownership", "Sourdough Basics").forEach { scrollTo(it); compose.onNodeWithText(it).assertExists() }
        click("Sourdough Basics")
        waitForText("Watching")
        // The view model keeps the opened playlist's id while watching, which shows the video was
        // started from the playlist.
        assertEquals(2, viewModel.currentPlaylistId)
    }
}
