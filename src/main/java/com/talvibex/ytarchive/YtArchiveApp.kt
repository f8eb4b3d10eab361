/*
 * Builds the app-wide services once at process start and exposes them read-only to the rest of the
 * app. Creation order follows the constructors: NetworkModule takes the SessionManager, and
 * VideoDownloader takes the DownloadManifest, so each is built before whatever needs it. After
 * that, a coroutine keeps the network module pointed at the stored server URL. Then the
 * notification channel is registered and the recurring background sync is scheduled.
 */
package com.talvibex.ytarchive

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.talvibex.ytarchive.data.AppPrefs
import com.talvibex.ytarchive.data.DownloadManifest
import com.talvibex.ytarchive.data.NetworkModule
import com.talvibex.ytarchive.data.NotificationSyncWorker
import com.talvibex.ytarchive.data.ServerConfig
import com.talvibex.ytarchive.data.SessionManager
import com.talvibex.ytarchive.data.VideoDownloader

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class YtArchiveApp : Application() {

    /**
     * Every lateinit field is assigned only in onCreate, so reading one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var serverConfig: ServerConfig
        private set
    lateinit var sessionManager: SessionManager
        private set
    lateinit var videoDownloader: VideoDownloader
        private set
    lateinit var downloadManifest: DownloadManifest
        private set
    lateinit var appPrefs: AppPrefs
        private set

    lateinit var networkModule: NetworkModule
        private set

    /**
     * SupervisorJob keeps one failed child from cancelling the others. Nothing here cancels the
     * scope, so its collectors run for the life of the process.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        serverConfig = ServerConfig(this)
        sessionManager = SessionManager(this)
        networkModule = NetworkModule(sessionManager)
        appPrefs = AppPrefs(this)
        downloadManifest = DownloadManifest(this)
        videoDownloader = VideoDownloader(this, downloadManifest)

        // Point the network module at the server URL whenever it changes
        appScope.launch { serverConfig.serverUrlFlow.collectLatest { url ->
                if (!url.isNullOrBlank()) networkModule.update(url)
            }
        }

        // The channel must exist before anything posts on "new_videos". Registering the same id
        // again on later starts does not add a second channel.
        createNotificationChannel()
        scheduleNotificationSync()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel("new_videos", "New videos", NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = "Notifies you when a channel you're subscribed to has a new video"
        val nm = getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(channel)
    }

    private fun scheduleNotificationSync() {
        // Fifteen minutes is the shortest interval WorkManager accepts for periodic work. The
        // constraint holds each run until a network is connected.
        val request = PeriodicWorkRequest.Builder(NotificationSyncWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves an existing "notification_sync" schedule untouched, so each app start does
        // not restart its timer.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "notification_sync",
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }
}
