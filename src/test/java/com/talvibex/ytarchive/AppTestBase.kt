package com.talvibex.ytarchive

import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.talvibex.ytarchive.data.PlaybackService
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.stubs.ArchiveServer
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Runs MainActivity under Robolectric against the stand-in archive server, and plays the host's
 * part in binding the app's media session service.
 */
@RunWith(YtArchiveTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    protected val app: YtArchiveApp get() = ApplicationProvider.getApplicationContext()
    protected val viewModel: AppViewModel get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    protected val server = ArchiveServer(File("stubs/data"))
    protected lateinit var root: String
    private lateinit var serviceController: ServiceController<PlaybackService>
    private val service: PlaybackService get() = serviceController.get()

    @Before
    fun startHost() {
        root = server.start(0)
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, PlaybackService::class.java.name)
        serviceController = Robolectric.buildService(PlaybackService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), service.onBind(intent))
    }

    @After
    fun stopHost() {
        serviceController.destroy()
        server.stop()
    }

    /** The player the media session holds, which the watch screens drive through their controller. */
    protected val player: ExoPlayer get() = service.sessions.first().player as ExoPlayer

    protected fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for a condition on app state; idling lets the main looper deliver network results. */
    protected fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) =
        compose.waitUntil(timeoutMs) { compose.waitForIdle(); condition() }

    /**
     * Opens a dialog until [text] shows in it. The test rule resumes a dialog's load on OkHttp's
     * thread, where the result can miss the dialog's first composition (not so in the app): reopen
     * up to four times.
     */
    protected fun openDialogShowing(text: String, open: () -> Unit) {
        repeat(5) {
            open()
            if (runCatching { waitFor(4_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() } }.isSuccess) return
            compose.onNode(hasText("Cancel") and hasAnyAncestor(isDialog())).performClick()
        }
        error("\"$text\" never shown")
    }

    protected fun openDrawerItem(label: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText(label).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /** Signs in on Server Settings as a user does: address, username, password, Sign in. */
    protected fun signIn(username: String = "demo", password: String = "demo1234", expect: String = "Signed in as", fromDrawer: Boolean = true) {
        if (fromDrawer) openDrawerItem("Server Settings")
        compose.onNodeWithText("Server address").performTextInput(root)
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Sign in").performScrollTo().performClick()
        waitForText(expect, substring = true)
    }
}
