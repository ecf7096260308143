/*
 * Runs a foreground service whose stop path shuts down a native decoder, stops a RawStreamer and
 * then drains whatever remains in the shared StreamBuffer on a separate thread. The companion
 * loads the rtspcli native library when the class is first initialized, and stopDecoder depends on
 * it; the companion also tracks the running instance for start, stop and getService. onCreate
 * creates the notification channel before startForegroundNotification, which posts to that channel
 * without creating it. onDestroy runs the same stop path before it clears the instance.
 */
package com.fenvinia.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import player.RawStreamer
import stream.StreamBuffer
import resources.R

open class AoaRawStreamService : Service() {

    companion object RawStreamServiceLauncher {
        private val tag: String = AoaRawStreamService::class.java.simpleName

        private var instance: AoaRawStreamService? = null

        fun getService(): AoaRawStreamService? {
            return instance
        }

        fun start(context: Context) {
            if (getService() == null) {
                val serviceIntent = Intent(context, AoaRawStreamService::class.java)
                context.startService(serviceIntent)
            }
        }

        fun stop(context: Context) {
            if (getService() != null) {
                val serviceIntent = Intent(context, AoaRawStreamService::class.java)
                context.stopService(serviceIntent)
            }
        }

        init {
            System.loadLibrary("rtspcli")
        }
    }

    private var rawStreamer: RawStreamer? = null
    private var notificationManager: NotificationManager? = null

    private val sampleRate = 8000
    private val channelCount = 2
    private val priority = 1

    /**
     * Drains both streams into one 512 KiB scratch buffer and discards the bytes. It ends as soon
     * as either read returns -1, or after ten passes in which both reads return 0, sleeping 100 ms
     * after each such pass. Passes that return data do not count, so a buffer that is already idle
     * ends the task after about one second.
     */
    private val emptyBufferTask = Runnable {
        val buf = ByteArray(512 * 1024)
        // read the remaining video and audio data and throw it away
        val maxFrame = 10
        var frame = 0
        while (frame < maxFrame) {
            val msz1: Int = StreamBuffer.getInstance().readVideo(buf, buf.size)
            val msz2: Int = StreamBuffer.getInstance().readAudio(buf, buf.size)
            if (msz1 == -1 || msz2 == -1) {
                break
            }
            if (msz1 == 0 && msz2 == 0) {
                frame++
                try {
                    Thread.sleep(100)
                } catch (ignored: InterruptedException) {
                }
            }
        }
        Log.d(tag, "emptyBuffer run() end")
    }

    private fun startForegroundNotification() {
        val notificationChannelId = "aoaDisplayStreamChannel"
        val notification: Notification =
            NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setSilent(true)
                .setOngoing(false)
                .build()

        startForeground(38183, notification)
    }

    external fun stopDecoder()

    /**
     * The native decoder and the streamer are stopped before draining starts, and the drain runs
     * on its own thread so that stop returns at once.
     */
    fun stop() {
        Log.v(tag, "stop()")

        stopDecoder()
        rawStreamer?.stop()

        Thread(emptyBufferTask).start()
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
        val notificationChannelId = "aoaDisplayStreamChannel"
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

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        Log.i(tag, " service started")
        return START_STICKY
    }
}
