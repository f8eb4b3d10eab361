/*
 * Drives AppRoot's start-up prompts through the test server and Robolectric. The server's version
 * info decides whether an update offer appears. The stored last-seen version code decides which
 * change-log notes show. A stored flag limits the battery request to one start. Launched
 * activities are read from Robolectric's queue of started intents, so a test drains the queue
 * before the action it checks.
 */
package com.talvibex.ytarchive

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.talvibex.ytarchive.data.ChangeLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The prompts AppRoot shows on its own: update offer, "What's new" and battery optimisation. */
class StartupPromptsTest : AppTestBase() {
    private val prompt = "Version 1.14 is available (you have 1.13)."

    /** Every activity started so far, drained from the queue. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    @Test
    fun newerVersionOffersTheUpdateAndUpdateOpensTheApk() {
        // Code 15 is newer than the installed build. The server makes the relative APK path
        // absolute, so the intent below carries root plus that path.
        server.setVersionInfo(15, "1.14", "/youtube/app.apk", listOf("Faster"))
        signIn()
        waitForText(prompt)
        compose.onNodeWithText("•  Faster").assertExists()
        // Empties the queue so that the single() below sees only what Update launched.
        started()
        compose.onNodeWithText("Update").performClick()
        val intent = started().single()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("$root/youtube/app.apk", intent.dataString)
        compose.onNodeWithText(prompt).assertDoesNotExist()
    }

    @Test
    fun laterHidesTheOffer() {
        server.setVersionInfo(15, "1.14", "/youtube/app.apk", listOf("Faster"))
        signIn()
        waitForText(prompt)
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText(prompt).assertDoesNotExist()
        // Later clears the offer in the view model as well as on screen.
        assertNull(viewModel.updateInfo)
    }

    @Test
    fun equalVersionOffersNothing() {
        // Code 14 is not newer than the installed build, so updateInfo has to stay null.
        server.setVersionInfo(14, "1.13", "/youtube/app.apk", listOf("Same"))
        signIn()
        // Give the check time to land.
        Thread.sleep(1500)
        compose.waitForIdle()
        assertNull(viewModel.updateInfo)
        compose.onNodeWithText("•  Same").assertDoesNotExist()
    }

    @Test
    fun lastSeen11ShowsTheNotesOf12To14AndOkStores14() {
        app.appPrefs.lastSeenVersionCode = 11
        // Recreating runs the start-up check again with the lowered stored value. The notes of 12,
        // 13 and 14 appear, but those of 11 do not.
        compose.activityRule.scenario.recreate()
        (12..14).flatMap { ChangeLog.entries.getValue(it) }.forEach { waitForText("•  $it") }
        compose.onNodeWithText("•  ${ChangeLog.entries.getValue(11)[0]}").assertDoesNotExist()
        // The stored value moves to 14 only once OK is tapped.
        assertEquals(11, app.appPrefs.lastSeenVersionCode)
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("•  ${ChangeLog.entries.getValue(14)[0]}").assertDoesNotExist()
        assertEquals(14, app.appPrefs.lastSeenVersionCode)
    }

    @Test
    fun batteryPromptIsAskedOnTheFirstStartOnly() {
        val battery = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        // The launch before the test body has already sent the request. single fails if it was
        // sent zero times or several times.
        val first = started().single { it.action == battery }
        assertEquals("package:${app.packageName}", first.dataString)
        assertTrue(app.appPrefs.batteryOptimizationPromptShown)
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        // The flag stored above keeps the recreated activity from asking again.
        assertTrue(started().none { it.action == battery })
    }
}
