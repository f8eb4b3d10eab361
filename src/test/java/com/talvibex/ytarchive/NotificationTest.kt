/*
 * Runs NotificationSyncWorker through WorkManager and reads the posted notifications from
 * Robolectric's shadow NotificationManager. Each test that expects posting grants
 * POST_NOTIFICATIONS first, then signs in so the worker has a session. The server's unread count
 * for "demo" shows whether the worker marked the notification as read.
 */
package com.talvibex.ytarchive

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import com.talvibex.ytarchive.data.NotificationSyncWorker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** NotificationSyncWorker run through WorkManager against the stub server. */
class NotificationTest : AppTestBase() {
    /**
     * A getter, so each read reflects the notification manager at that moment, including after
     * cancelAll.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Enqueues one run, polls its WorkInfo until it reaches a finished state (succeeded, failed or
     * cancelled) and returns that state.
     */
    private fun runSync(): WorkInfo.State {
        val request = OneTimeWorkRequest.from(NotificationSyncWorker::class.java)
        val wm = WorkManager.getInstance(app).apply { enqueue(request) }
        waitFor { wm.getWorkInfoById(request.id).get()?.state?.isFinished == true }
        return wm.getWorkInfoById(request.id).get()!!.state
    }

    @Test
    fun signedInPostsTheUnreadNotificationOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signIn()
        assertEquals(WorkInfo.State.SUCCEEDED, runSync())
        assertEquals(1, posted.size)
        assertEquals("New video from Kitchen Lab", posted[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("new_videos", posted[0].channelId)
        // The worker marks the notification read on the server, so its unread count drops to zero.
        assertEquals(0, server.unreadCount("demo"))
        // Clears the posted notifications so the second run's result is counted on its own; with
        // nothing unread left, it posts nothing.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        assertEquals(WorkInfo.State.SUCCEEDED, runSync())
        assertEquals(0, posted.size)
    }

    @Test
    fun signedOutSucceedsAndPostsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The server address stays saved; only the session goes.
        signIn()
        compose.onNodeWithText("Sign out").performClick()
        waitForText("Not connected")
        assertEquals(WorkInfo.State.SUCCEEDED, runSync())
        assertEquals(0, posted.size)
        // Signed out, the worker still succeeds but leaves the server's unread notification
        // untouched.
        assertEquals(1, server.unreadCount("demo"))
    }

    @Test
    fun aRestartReachesTheRescheduleReceiverOfTheScheduledSync() {
        // WorkManager enables it while YtArchiveApp's periodic sync is scheduled.
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // Polls because the receiver is enabled only after the periodic sync has been scheduled;
        // only the reschedule receiver may answer the boot broadcast.
        waitFor { app.packageManager.queryBroadcastReceivers(boot, 0).map { it.activityInfo.name } == listOf(RescheduleReceiver::class.java.name) }
    }
}
