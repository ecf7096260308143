/*
 * Plays an RTSP stream in a foreground service. initUri stores the address, and startStreaming
 * prepares an audio decoder thread and queues the connection on a single worker thread. RTSPClient
 * hands each frame to callback, which pushes it with its track number into frameQueue, the queue
 * the AudioDecoderThread is given. Opening and closing the client both run on that one executor,
 * so a close queued by a stop runs before a later open and closes the earlier session's client.
 * initUri must be called before startStreaming, because uri is lateinit and is read there.
 */
package com.fenvinia.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import buffer.FrameQueue
import com.fenvinia.network.RTSPClient
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import audio.AudioDecoderThread
import resources.R

open class RawStreamServiceNative : Service() {
    /**
     * A single worker thread, so openStream and closeUrl tasks run strictly in the order they are
     * queued.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var audioThread: AudioDecoderThread? = null
    private var notificationManager: NotificationManager? = null
    private var frameBuffer: ByteArray? = null
    private var frameQueue = FrameQueue(10)
    private var audioMime = "audio/mp4a-latm"
    private var sampleRate = 44100
    private var channelCount = 1
    private var rtspClient: RTSPClient? = null
    private lateinit var uri: Uri

    private var callback = object : RTSPClient.FrameCallback() {
        @Throws(InterruptedException::class)
        override fun onFrame(track: Int, buffer: ByteArray) {
            buffer.let {
                frameQueue.push(FrameQueue.Frame(buffer, 0, buffer.size, track))
            }
        }

    }

    /**
     * A URI with no explicit port reports -1, so the default RTSP port 554 is used; for example, a
     * URI that gives only a host yields "host:554".
     */
    private fun getHostAndPort(): String {
        val port = if (uri.port == -1) 554 else uri.port
        return "${uri.host}:$port"
    }

    private fun startForegroundNotification() {
        val notificationChannelId = "rtpDisplayStreamChannel"
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                notificationChannelId, notificationChannelId,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(channel)
        }

        val notification: Notification =
            NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setSilent(true)
                .setOngoing(false)
                .build()

        startForeground(38183, notification)
    }

    /**
     * The client close is only queued on the executor and finishes later, while the audio thread
     * is stopped and cleared at once on the calling thread.
     */
    private fun stopStreaming() {
        Log.v(tag, "stop()")
        executor.execute { closeUrl(this) }
        audioThread?.stopDecoding()
        audioThread = null
        notificationManager?.cancel(123456)
    }

    fun initUri(uri: Uri) {
        Log.v(tag, "init(uri='$uri' ")
        this.uri = uri;
    }

    fun startStreaming(requestVideo: Boolean, requestAudio: Boolean) {
        Log.v(tag, "start(requestVideo=$requestVideo, requestAudio=$requestAudio)")
        // Ends an earlier session first: its client is closed and its audio thread stopped.
        stopStreaming()
        // Clearing drops frames left over from the earlier session before the new decoder thread
        // reads the queue.
        frameQueue.clear()
        Log.i(tag, "Starting audio decoder with mime type \"$audioMime\"")
        audioThread = AudioDecoderThread(
            audioMime,
            sampleRate,
            channelCount,
            frameBuffer,
            frameQueue
        )
        // The thread is only built and named here; openStream starts it once the URL opens.
        audioThread!!.name = "RTSP audio thread [" + getHostAndPort() + "]"
        executor.execute { openStream(this) }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Log.i(tag, " service create")
        startForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(tag, "service destroy")
        stopStreaming()
        // The queued close still runs; the worker thread ends after it.
        executor.shutdown()
        instance = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        Log.i(tag, " service started")
        return START_STICKY
    }

    companion object RawStreamServiceNativeAccessor {
        private val tag: String = RawStreamServiceNative::class.java.simpleName
        private var instance: RawStreamServiceNative? = null

        private fun openStream(rssn: RawStreamServiceNative) {
            // Each open creates a new client and stores it in the field, and that stored client is
            // the one a later closeUrl closes.
            rssn.rtspClient = RTSPClient(rssn.callback)
            val openResult = rssn.rtspClient!!.openURL(0, rssn.uri.toString(), 0)
            Log.w(tag, "openURL ${rssn.uri} $openResult");
            // Only a result of 0 starts the audio thread and issues playURL. On any other result
            // the thread stays unstarted, and so does a thread that a stop has already cleared.
            if (openResult == 0) {
                rssn.audioThread?.start()
                val playResult = rssn.rtspClient?.playURL(0)
                Log.w(tag, "playURL ${rssn.uri} $playResult");
            }
        }

        private fun closeUrl(rssn: RawStreamServiceNative) {
            rssn.rtspClient?.closeURL(0)
        }

        fun getService(): RawStreamServiceNative? {
            return instance
        }
    }
}
