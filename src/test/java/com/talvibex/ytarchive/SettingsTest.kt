/*
 * Tests Server Settings against the test server: sign-in errors, registration, sign-out prompts
 * and the autoplay preference. The screen's state is checked through Compose nodes, while the
 * session's state is checked through app.sessionManager.authState and the view model. The
 * preference test stops the server partway through to force a failed update, then checks that both
 * the switch and the stored user keep the server's last value.
 */
package com.talvibex.ytarchive

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.talvibex.ytarchive.data.AuthState
import com.talvibex.ytarchive.ui.UiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Server Settings: sign in, register, sign out and the video preferences, against the server. */
class SettingsTest : AppTestBase() {
    /**
     * Takes the first toggleable node on the screen, so it assumes autoplay is the first switch on
     * Server Settings.
     */
    private val autoplaySwitch get() = compose.onAllNodes(isToggleable())[0]

    @Test
    fun signInLoadsHomeAndDrawerUser() {
        signIn()
        compose.onNodeWithText("Signed in as Demo User").assertExists()
        openDrawerItem("Home")
        waitForText("Sourdough Basics")
        compose.onNodeWithText("Demo User").assertExists()
    }

    @Test
    fun wrongPasswordAndEmptyAddressShowTheError() {
        // signIn waits for the error text instead of the signed-in line, and the session stays
        // logged out.
        signIn(password = "wrong", expect = "HTTP 401")
        assertEquals(AuthState.LoggedOut, app.sessionManager.authState.value)
        compose.onNodeWithText("Server address").performTextClearance()
        compose.onNodeWithText("Sign in").performClick()
        // An empty address is rejected before any request is sent.
        waitForText("Server address is required")
        // A malformed address fails again on a retry, with no fall back to the earlier address.
        compose.onNodeWithText("Server address").performTextInput(root.removePrefix("http://"))
        // Each attempt waits for loading to end before the check, so the second attempt must fail
        // with the same error rather than reuse the address that last worked.
        repeat(2) {
            compose.onNodeWithText("Sign in").performClick()
            waitFor { viewModel.loginState !is UiState.Loading }
            compose.onNodeWithText("Expected URL scheme", substring = true).assertExists()
        }
    }

    @Test
    fun registerSignsInTheNewAccount() {
        openDrawerItem("Server Settings")
        compose.onNodeWithText("Server address").performTextInput(root)
        compose.onNodeWithText("Username").performTextInput("newbie")
        compose.onNodeWithText("Password").performTextInput("secret99")
        compose.onNodeWithText("Display name (new account)").performTextInput("New Person")
        compose.onNodeWithText("Register").performScrollTo().performClick()
        waitForText("Signed in as New Person")
        // The account now exists on the server: a second registration is refused.
        compose.onNodeWithText("Register").performScrollTo().performClick()
        // The same username registered a second time is refused with a conflict.
        waitForText("HTTP 409", substring = true)
    }

    @Test
    fun signOutShowsTheNotConnectedPrompt() {
        signIn()
        compose.onNodeWithText("Sign out").performClick()
        waitForText("Not connected")
        compose.onNodeWithText("Open Server Settings").performClick()
        compose.onNodeWithText("Server address").assertExists()
    }

    @Test
    fun promptButtonOpensServerSettingsAndHomeThenShowsTheFeed() {
        waitForText("Not connected")
        compose.onNodeWithText("Open Server Settings").performClick()
        // The prompt has already opened Server Settings, so signIn must not open it again from the
        // drawer.
        signIn(fromDrawer = false)
        openDrawerItem("Home")
        waitForText("Sourdough Basics")
    }

    @Test
    fun preferencesAreSavedAndRolledBackWhenTheServerFails() {
        signIn()
        // Let the sign-in's own refresh of the user land first.
        waitFor { viewModel.subscribedSlugs.isNotEmpty() }
        // A short pause after the refresh lands, so its user update cannot overwrite the toggle
        // that follows.
        Thread.sleep(300)
        autoplaySwitch.assertIsOn().performClick()
        // Waits until the server itself stores autoplay as off.
        waitFor { runBlocking { app.networkModule.api().me().user?.autoplay == false } }
        autoplaySwitch.assertIsOff()
        // With the server stopped, the next toggle's update call fails.
        server.stop()
        autoplaySwitch.performClick()
        // The call fails, so the screen goes back to the server's value.
        waitFor { (app.sessionManager.authState.value as AuthState.LoggedIn).user.autoplay == false }
        compose.waitForIdle()
        autoplaySwitch.assertIsOff()
        // The stored user keeps autoplay off as well, not just the switch on screen.
        assertFalse((app.sessionManager.authState.value as AuthState.LoggedIn).user.autoplay)
    }
}
