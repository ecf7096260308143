/*
 * Runs a foreground service that records the screen with ScreenEncoder and, when the audio setting
 * is SYSTEM, hands a MediaProjection to ProjectionHandler. The companion keeps the running
 * instance so callers can start or stop the service and reach it through getService. The encoder
 * and the handler are built in onStartCommand, so before that runs the null-safe encoder calls in
 * startStream do nothing. startStream always ends the current stream through stopStream first, and
 * stopStream releases both helpers only while the encoder reports that it is running.
 */
package com.fenvinia.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.fenvinia.settings.Setting
import events.CastEvents
import capture.ScreenEncoder
import capture.ProjectionHandler
import resources.R

@RequiresApi(Build.VERSION_CODES.Q)
class AoaDisplayService : Service() {
    companion object DisplayServiceLauncher {
        /**
         * Set in onCreate and onStartCommand, cleared in onDestroy. start and stop decide whether
         * to act by checking it.
         */
        private var instance: AoaDisplayService? = null

        /**
         * Passes the current System.nanoTime() value along with the projection, which may be null;
         * nothing happens while projectionHandler has not been created.
         */
        private fun forwardProjection(service: AoaDisplayService, projection: MediaProjection?) {
            service.projectionHandler?.handleProjection(System.nanoTime(), projection)
        }

        fun getService(): AoaDisplayService? {
            return instance
        }

        /**
         * Sends a start intent only while no instance is recorded, so calls made after onCreate
         * has run do not send it again.
         */
        fun start(context: Context) {
            if (getService() == null) {
                val serviceIntent = Intent(context, AoaDisplayService::class.java)
                context.startService(serviceIntent)
            }
        }

        fun stop(context: Context) {
            if (getService() != null) {
                val serviceIntent = Intent(context, AoaDisplayService::class.java)
                context.stopService(serviceIntent)
            }
        }
    }

    private var encoder: ScreenEncoder? = null
    private var projectionHandler: ProjectionHandler? = null
    private var notificationManager: NotificationManager? = null

    /**
     * False while no encoder exists; otherwise it follows the encoder's isRunning flag, which
     * stopStream uses to decide whether there is anything to release.
     */
    fun isStreaming(): Boolean {
        return if ((encoder != null)) encoder!!.isRunning else false
    }

    fun startStream(resultCode: Int, data: Intent) {
        Log.d(
            "AoaDisplayService",
            "prepareStream() called with: resultCode = " + resultCode + " "
        )
        stopStream()
        // Defaults to 1280x720; only the S1920x1080 setting raises it to 1920x1080.
        var resolutionWidth = 1280
        var resolutionHeight = 720
        if (Setting.get().encodeResolution == Setting.EncodeResolution.S1920x1080) {
            resolutionWidth = 1920
            resolutionHeight = 1080
        }
        // The projection comes from the same resultCode and data that the encoder receives below,
        // and forwarding runs on a new thread so startStream goes on without waiting for the
        // handler.
        if (Setting.get().encodeAudio == Setting.EncodeAudio.SYSTEM) {
            val mm =
                getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val projection = mm.getMediaProjection(resultCode, data)
            val service = this
            Thread { forwardProjection(service, projection) }.start()
        }
        // The bitrate setting is multiplied by 1024 * 1024, so a setting of 4 becomes 4194304.
        encoder?.configure(
            resolutionWidth,
            resolutionHeight,
            Setting.get().encodeBitrate * 1024 * 1024,
            Setting.get().frameRate
        )
        encoder?.setProjectionData(resultCode, data)
        encoder?.start()
        CastEvents.send(instance, "local.cast.started")
    }


    fun getStreamIntent(): Intent? {
        return encoder?.projectionIntent
    }

    /**
     * Synchronized on the service instance, so concurrent calls from startStream and onDestroy run
     * one after another.
     */
    @Synchronized
    fun stopStream() {
        Log.d("AoaDisplayService", "stopStream() called")
        if (isStreaming()) {
            val ctx = getApplicationContext()
            CastEvents.send(ctx, "local.cast.stopped")
            projectionHandler?.release()
            encoder?.release()
            notificationManager?.cancel(23456)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Log.i("AoaDisplayService", "AOA Display service create")
        startForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.i("AoaDisplayService", "AOA Display service destroy")
        stopStream()
        instance = null
    }

    /**
     * Each start command replaces the encoder and the handler with new ones. START_STICKY asks the
     * system to recreate the service after it is killed and to call this again with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        Log.i("AoaDisplayService", "AOA Display service started");

        val context = getBaseContext()
        encoder = ScreenEncoder(context, false)
        encoder!!.setDebugEnabled(false)
        projectionHandler = ProjectionHandler()
        return START_STICKY
    }

    /**
     * On Android O and later the channel is created before the notification is built, because
     * startForeground there needs the notification's channel to exist.
     */
    private fun startForegroundNotification() {
        val notificationChannelId = "rtpDisplayStreamChannel"
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                notificationChannelId,
                notificationChannelId,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(this, notificationChannelId)
            .setSmallIcon(R.drawable.ic_stat_name)
            .setSilent(true)
            .setOngoing(false)
            .build()
        startForeground(38183, notification)
    }
}
