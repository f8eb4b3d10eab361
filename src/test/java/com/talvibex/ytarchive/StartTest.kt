package com.talvibex.ytarchive

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The launcher start: the shell with its title, menu button and the "Not connected" prompt. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTestBase() {
    @Test
    fun launcherOpensTheShell() {
        // The top bar's title (the closed drawer's header holds it too).
        compose.onAllNodesWithText("YT Archive").onFirst().assertIsDisplayed()
        compose.onNodeWithContentDescription("Menu").assertExists()
        compose.onNodeWithText("Not connected").assertExists()
        // A first launch records this version, so no "What's new" list shows.
        assertEquals(14, app.appPrefs.lastSeenVersionCode)
        // The README's start command: print the first screen's text and save what it shows.
        println(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let(::texts).joinToString("\n"))
        System.getProperty("screenshot")?.let { path ->
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        compose.onNodeWithText("Open Server Settings").performClick()
        compose.onNodeWithText("Server address").assertExists()
    }

    private fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
