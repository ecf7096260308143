/*
 * Runs a foreground service that creates its notification channel, posts a silent notification and
 * records itself as the running instance. stop, which onDestroy also runs, cancels a notification.
 */
package com.fenvinia.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import buffer.FrameQueue
import resources.R

open class RawStreamService : Service() {

    companion object RawStreamServiceCompanion {
        private val tag: String = RawStreamService::class.java.simpleName
        private var instance: RawStreamService? = null
    }

    private var notificationManager: NotificationManager? = null

    private var videoEnabled = true
    private var audioEnabled = true
    private var keepAlive = true

    private var videoQueue = FrameQueue(60)
    private var audioQueue = FrameQueue(10)
    /**
     * Bound to the main looper, so anything posted through it runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var videoMime="video/avc"

    private var url=""

    private val streamCallback = object {}

    private fun startForegroundNotification() {
        val notificationChannelId = "rtpDisplayStreamChannel"
        val notification: Notification =
            NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setSilent(true)
                .setOngoing(false)
                .build()

        startForeground(38183, notification)
    }

    fun stop() {
        Log.v(tag, "stop()")
        notificationManager?.cancel(123456)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Log.i(tag, " service create")
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created here, before startForegroundNotification, because that method
        // builds its notification for this channel without creating it.
        val notificationChannelId = "rtpDisplayStreamChannel"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                notificationChannelId, notificationChannelId,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(channel)
        }

        startForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(tag, "service destroy")
        stop()
        instance = null
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the instance is set
     * here as well as in onCreate.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        Log.i(tag, " service started")
        return START_STICKY
    }
}
