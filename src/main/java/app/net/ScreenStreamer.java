package app.net;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

import audio.AudioEncoder;
import capture.ScreenCapture;
import rtsp.ConnectionListener;
import rtsp.RtspServer;
import video.VideoEncoder;

/**
 * The streamer: the screen capture feeds a MediaCodec encoder whose H.264 or H.265 output the RTSP
 * server sends to the receivers, with the system's playback audio as AAC when recordSystemAudio is
 * set. The server listens from construction; startStream starts the capture and the encoders with
 * the settings and projection result set on the fields.
 */
public final class ScreenStreamer {
    public final RtspServer server;
    public final ScreenCapture videoInput;
    public VideoEncoder encoder;
    public AudioEncoder audioEncoder;
    // started: startStream has run; running: the stream is live until release.
    public volatile boolean started;
    public volatile boolean running;
    public boolean recordSystemAudio;
    public int videoWidth;
    public int videoHeight;
    public int videoBitrate;
    public int videoFps;
    public int profile;
    public int level;
    public int iFrameInterval;
    public int dpi;
    public int resultCode;
    public Intent data;
    private int codecType = 1;

    public ScreenStreamer(Context context, ConnectionListener listener) {
        videoInput = new ScreenCapture(context);
        RtspServer rtspServer = null;
        try {
            rtspServer = new RtspServer(listener);
        } catch (IOException e) {
            Log.e("ScreenStreamer", "RTSP server: " + e.getMessage());
        }
        server = rtspServer;
    }

    /** codecType 1 streams H.264, 2 streams H.265. */
    public void startStream(int codecType) {
        this.codecType = codecType;
        try {
            startEncoder();
            videoInput.start(resultCode, data, videoWidth, videoHeight, dpi, encoder.inputSurface);
            if (recordSystemAudio) {
                // The audio is recorded through the capture's projection: a consent gives one.
                server.resetAudio(AudioEncoder.SAMPLE_RATE, AudioEncoder.CHANNELS);
                audioEncoder = new AudioEncoder(server, videoInput.projection);
            }
            server.active = true;
            started = true;
            running = true;
        } catch (Exception e) {
            Log.e("ScreenStreamer", "startStream failed", e);
            release();
            server.listener.onConnectionFailedRtsp(String.valueOf(e.getMessage()));
        }
    }

    private void startEncoder() throws IOException {
        server.reset(codecType);
        encoder = new VideoEncoder(server, codecType == 2 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC,
                videoWidth, videoHeight, videoBitrate, videoFps, iFrameInterval, profile, level);
    }

    /** A new encoder at the current size on the same capture, as after a rotation. */
    public void restartVideo() {
        try {
            if (encoder != null) {
                encoder.release();
            }
            startEncoder();
            videoInput.resize(videoWidth, videoHeight, dpi, encoder.inputSurface);
        } catch (IOException e) {
            Log.e("ScreenStreamer", "restartVideo failed", e);
        }
    }

    /** Ends the stream: capture, encoders and the receivers' sessions; the server keeps listening. */
    public void release() {
        running = false;
        started = false;
        server.active = false;
        videoInput.stop();
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }
        server.resetAudio(0, 0);
        synchronized (server.clients) {
            for (rtsp.RtspSession client : server.clients) {
                client.close();
            }
        }
    }
}
