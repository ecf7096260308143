/*
 * Runs a foreground service that streams the screen over RTSP alongside a heartbeat server.
 * onStartCommand builds a fresh ScreenStreamer with its server and client video inactive.
 * prepareStream takes the screen-capture consent result and enters the foreground. It then sets
 * the encoder from the settings and computeVideoSize, starts the stream, saves and mutes the music
 * volume, and starts the heartbeat server. A turn of the device while streaming ends encoder
 * input, sends the new size to the heartbeat peer and posts restartRunnable 400 ms later.
 * stopCasting ends the session and restores the volume.
 */
package com.fenvinia.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.camera.core.impl.ScheduledTasks
import androidx.core.app.NotificationCompat
import app.net.ScreenStreamer
import app.net.HeartbeatServer
import audio.VolumeState
import capture.ScreenCapture
import com.fenvinia.settings.Setting
import com.fenvinia.util.Action
import com.bluberry.screengo.R
import rtsp.ConnectionListener
import video.VideoSize

@RequiresApi(Build.VERSION_CODES.Q)
class DisplayService : Service() {
    /**
     * Replaced on every start command; while it is null, prepareStream applies no settings and
     * starts nothing.
     */
    @JvmField var streamer: ScreenStreamer? = null
    // The streamer's capture, read for the consent intent.
    @JvmField var screenCapture: ScreenCapture? = null
    /**
     * Created only in prepareStream, so getHeartbeatPort throws until then.
     */
    private var heartbeatServer: HeartbeatServer? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Holds the music volume saved when streaming starts; a savedVolume of -1 means there is
     * nothing to restore.
     */
    private var volumeState: VolumeState? = null
    private val handler = Handler(Looper.getMainLooper())
    private val restartRunnable = ScheduledTasks(20, this)
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    private val rtspListener: ConnectionListener = RtspConnectionListener(this)

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a change of orientation matters; other configuration changes are ignored.
        if (newConfig.orientation != orientation) {
            Log.d("DisplayService", "onConfigurationChanged() pre  $orientation -> ${newConfig.orientation}")
            // Stored before computeVideoSize, which reads it to choose the new size limit.
            orientation = newConfig.orientation
            val streamer = streamer
            if (streamer != null && streamer.running) {
                // Detaching the surface stops captured frames from reaching the encoder before its
                // input is ended.
                streamer.videoInput.setSurface(null)
                // signal end of stream to the encoder
                streamer.encoder.endOfStream = true
                streamer.encoder.codec.signalEndOfInputStream()
                val videoSize = computeVideoSize()
                // Both sides are multiples of 16, so the division is exact: 1920x864 goes out as
                // 120 and 54.
                heartbeatServer?.sendVideoSize(orientation, videoSize.width/16, videoSize.height/16)
                // Removing any pending restart first means quick successive turns restart once,
                // 400 ms after the last one.
                handler.removeCallbacks(restartRunnable)
                handler.postDelayed(restartRunnable, 400)

            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // The orientation the device is held in now, so a turn away from it is seen.
        orientation = resources.configuration.orientation
        Log.i("DisplayService", "RTP Display service create")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("DisplayService", "RTP Display service destroy")
        stopCasting()
        INSTANCE = null
    }

    /**
     * Locked on the service, so calls from onDestroy, prepareStream and the RTSP failure callback
     * run one at a time.
     */
    @Synchronized
    fun stopCasting() {
        val streamer = streamer
        // Only a running streamer is released and taken out of the foreground, while the heartbeat
        // server is stopped in every case.
        if (streamer != null && streamer.running) {
            Action.broadcast(
                applicationContext,
                Action.LOCAL_CAST_STOPPED
            )
            this.streamer?.release()
            notificationManager?.cancel(123456)
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        heartbeatServer?.stop()
        val volumeState = volumeState ?: return
        // A value of -1 marks no saved volume, so a second call returns here without touching the
        // volume.
        val previous: Int  = volumeState.savedVolume.takeIf { it != -1 } ?: return
        val audioManager  = volumeState.audioManager
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previous, AudioManager.FLAG_SHOW_UI)
        volumeState.savedVolume = -1
    }

    fun prepareStream(resultCode: Int, data: Intent) {
        Log.d("DisplayService", "prepareStream()  ")
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "rtpDisplayStreamChannel"
        val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
        notificationManager?.createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_airplay_black_24dp)
            .setContentText("Cast screen service ")
            .setSilent(true)
            .setOngoing(false)
            .build()
        // Ends any earlier session and restores its volume, so the volume saved below is the
        // user's own. It runs before startForeground, because ending a session leaves the
        // foreground.
        stopCasting()
        startForeground(291106334, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)

        val setting = Setting.getInstance()
        streamer?.recordSystemAudio = setting.encodeAudio == Setting.EncodeAudio.SYSTEM
        val videoSize = computeVideoSize()
        val densityDpi = resources.displayMetrics.densityDpi
        streamer?.let {
            val width = videoSize.width
            val height = videoSize.height
            // encodeBitrate is multiplied by 1048576, so a setting of 4 gives 4194304.
            val bitrate = setting.encodeBitrate * 1048576
            val frameRate = setting.frameRate
            val frameInterval = setting.frameInterval
            Log.d("RtspServerDisplay", "setEncoder() called with: width = $width, height = $height, bitrate = $bitrate, fps = $frameRate, density = $densityDpi")
            it.videoWidth = width
            it.videoHeight = height
            it.videoBitrate = bitrate
            it.videoFps = frameRate
            it.profile = 8
            it.level = 2048
            it.iFrameInterval = frameInterval
            it.dpi = densityDpi
        }
        streamer?.let {
            it.resultCode = resultCode
            it.data = data
        }
        // H265 passes 2 to startStream, and any other encoder passes 1.
        if (setting.encoder == Setting.Encoder.H265) {
            streamer?.startStream(2)
        } else {
            streamer?.startStream(1)
        }

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val volumeState = VolumeState(audioManager)
        this.volumeState = volumeState
        // Read before muting, so stopCasting can put the user's level back.
        volumeState.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI)

        val heartbeatServer = HeartbeatServer()
        this.heartbeatServer = heartbeatServer
        heartbeatServer.start()
    }

    fun getRtspPort(): Int {
        Log.d("DisplayService", "getRtspPort() ${streamer!!.server.port}")
        return streamer!!.server.port
    }

    fun getHeartbeatPort(): Int {
        Log.d("DisplayService", "getHeartbeatPort()  ${heartbeatServer!!.serverSocket.localPort}")
        return heartbeatServer!!.serverSocket.localPort
    }

    /**
     * Each start command makes a new streamer and points screenCapture at its video input.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        INSTANCE = this
        Log.i("DisplayService", "RTP Display service started")
        val streamer = ScreenStreamer(baseContext, rtspListener)
        this.streamer = streamer
        screenCapture = streamer.videoInput
        streamer.server.active = false
        // The clients are marked under the list's own lock, so the loop sees a stable list.
        synchronized(streamer.server.clients) {
            for (stream in streamer.server.clients) {
                stream.video!!.active = false
            }
        }


        // Sticky: if the system kills the service, it restarts it with a null intent.
        return START_STICKY
    }

    /**
     * Fits the screen into the limit while keeping its shape: the short side is scaled and rounded
     * to a multiple of 8, then both sides are rounded down to 16. A portrait 1080x2400 screen with
     * a limit of 1080 gives 1080*1080/2400=486, plus 4 and masked to 488, and finally 480x1072.
     */
    fun computeVideoSize(): VideoSize {
        val realSize = Point()
        // On R and later the companion windowManager is dereferenced with !!, so start must have
        // run first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowsBounds: Rect = windowManager!!.maximumWindowMetrics.bounds
            realSize.x = windowsBounds.width()
            realSize.y = windowsBounds.height()
        } else {
            val display = windowManager?.defaultDisplay
            display?.getRealSize(realSize)
        }
        // The limit is 1080 for portrait and 1920 otherwise, or 2160 for the 3840x2160 setting in
        // any orientation.
        var maxSize = if (orientation == Configuration.ORIENTATION_PORTRAIT) 1080 else 1920
        if (Setting.getInstance().encodeResolution == Setting.EncodeResolution.S3840x2160) {
            maxSize = 2160
        }
        val align = 8
        val rawSize = Rect(0, 0, realSize.x, realSize.y)

        val rawWidth = rawSize.width()
        val rawHeight = rawSize.height()

        // Clearing the low three bits rounds down to a multiple of 8, so 2401 becomes 2400.
        var alignedWidth = rawWidth and (align - 1).inv()
        var alignedHeight = rawHeight and (align - 1).inv()
        if (maxSize > 0) {
            val portrait = alignedHeight > alignedWidth
            val largestSide = if (portrait) alignedHeight else alignedWidth
            var smallestSide = if (portrait) alignedWidth else alignedHeight

            if (largestSide > maxSize) {
                // Adding half the alignment before masking rounds the scaled side to the nearest
                // multiple of 8.
                smallestSide = (smallestSide * maxSize / largestSide + align / 2) and (align - 1).inv()
            } else {
                maxSize = largestSide
            }
            alignedWidth = if (portrait) smallestSide else maxSize
            alignedHeight = if (portrait) maxSize else smallestSide
        }

        // both sides are rounded down to a multiple of 16
        val videoSize = VideoSize(alignedWidth and 15.inv(), alignedHeight and 15.inv())
        Log.d("DisplayService", "videoSize : $videoSize")
        return videoSize
    }

    companion object {
        var INSTANCE: DisplayService? = null
        var windowManager: WindowManager? = null

        fun start(context: Context) {
            // Starts the service only when no instance exists, but refreshes windowManager on
            // every call.
            if (INSTANCE == null) context.startService(Intent(context, DisplayService::class.java))
            windowManager = context.getSystemService(WINDOW_SERVICE) as WindowManager
        }
        fun stop(context: Context) {
            if (INSTANCE != null) context.stopService(Intent(context, DisplayService::class.java))
        }
    }
}
