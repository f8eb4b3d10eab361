/*
 * Holds two small unit tests. ChangeLogTest runs as a plain JUnit test, while MediaUrlTest uses
 * the test runner because SessionManager needs an application context.
 */
package com.talvibex.ytarchive

import androidx.test.core.app.ApplicationProvider
import com.talvibex.ytarchive.data.ChangeLog
import com.talvibex.ytarchive.data.NetworkModule
import com.talvibex.ytarchive.data.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The "What's new" selection: versions after the last seen one up to the current, in order. */
class ChangeLogTest {
    @Test
    fun changesSinceTakesTheVersionsAfterTheLastSeen() {
        val e = ChangeLog.entries
        // Entries are looked up by version code, so the result joins the lists for 12, 13 and 14;
        // a last-seen version equal to or past the current one yields nothing.
        assertEquals(e[12]!! + e[13]!! + e[14]!!, ChangeLog.changesSince(11, 14))
        assertEquals(emptyList<String>(), ChangeLog.changesSince(14, 14))
        assertEquals(emptyList<String>(), ChangeLog.changesSince(15, 14))
    }
}

/** Media paths resolved against the configured server root. */
@RunWith(YtArchiveTestRunner::class)
class MediaUrlTest {
    @Test
    fun mediaUrlResolvesRelativePathsOnly() {
        val net = NetworkModule(SessionManager(ApplicationProvider.getApplicationContext()))
        // With no server root set yet, a relative path comes back unchanged.
        assertEquals("img/b.jpg", net.mediaUrl("img/b.jpg"))
        net.update(" http://host:8080/ ")
        // The surrounding spaces and trailing slash of the root are dropped, so paths with and
        // without a leading slash both join with exactly one slash.
        assertEquals("http://host:8080/youtube/stream/a", net.mediaUrl("/youtube/stream/a"))
        assertEquals("http://host:8080/img/b.jpg", net.mediaUrl("img/b.jpg"))
        assertEquals("https://cdn.example/c.jpg", net.mediaUrl("https://cdn.example/c.jpg"))
        assertEquals("", net.mediaUrl(null))
        assertEquals("", net.mediaUrl("  "))
    }
}
