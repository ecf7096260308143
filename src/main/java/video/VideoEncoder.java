/*
 * Runs a MediaCodec video encoder that takes its frames from an input Surface and passes its
 * encoded output to an RtspServer. The constructor configures and starts the codec, then starts a
 * dedicated thread, so frames drawn to inputSurface begin flowing straight away. run copies each
 * output buffer and hands it to the server with its timestamp and its config and key-frame flags.
 * It releases the codec and surface when its loop ends. release() signals end of input and
 * interrupts that thread, so teardown happens on the encoder thread rather than the caller's.
 */
package video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import rtsp.RtspServer;

/**
 * A MediaCodec encoder fed through its input surface; its output goes to the RTSP server.
 */
public final class VideoEncoder implements Runnable {
    public final MediaCodec codec;
    public final Surface inputSurface;
    public volatile boolean endOfStream;
    public final Thread thread;
    private final RtspServer server;

    public VideoEncoder(RtspServer server, String mime, int width, int height, int bitrate, int fps,
                        int iFrameInterval, int profile, int level) throws IOException {
        this.server = server;
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // fps must be positive, because the repeat interval below is 1000000 / fps microseconds:
        // 30 fps gives 33333, and 0 would throw ArithmeticException.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        // A still screen produces no frames; repeat the last one so the receiver keeps getting video.
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000L / fps);
        // Profile and level are applied only for H.264; for any other mime these two arguments are
        // ignored.
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
            format.setInteger(MediaFormat.KEY_PROFILE, profile);
            format.setInteger(MediaFormat.KEY_LEVEL, level);
        }
        codec = MediaCodec.createEncoderByType(mime);
        // The input surface must be created after configure and before start, so these calls must
        // keep this order.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        thread = new Thread(this, "VideoEncoder");
        thread.start();
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // The timeout is in microseconds, so this waits at most 10 ms. Negative results
                // such as try-again or format-changed are skipped, and each pass back to the loop
                // test lets an interrupt stop it.
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // The bytes are copied out before the buffer is released, because the codec reuses
                // it afterwards; the server gets its own array.
                byte[] data = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(data, 0, info.size);
                codec.releaseOutputBuffer(index, false);
                // Zero-length buffers, such as a bare end-of-stream marker, are not forwarded, but
                // their flags are still checked below.
                if (info.size > 0) {
                    server.onVideoData(data, info.presentationTimeUs,
                            (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0,
                            (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.w("VideoEncoder", "encoder stopped: " + e.getMessage());
        }
        // stop can throw if the codec has already failed; that is ignored so that release still
        // runs.
        try {
            codec.stop();
        } catch (Exception ignored) {
        }
        codec.release();
        inputSurface.release();
    }

    /** Ends the output loop, which then releases the codec. */
    public void release() {
        // The flag makes a second release() skip signalling end of input again.
        if (!endOfStream) {
            endOfStream = true;
            try {
                codec.signalEndOfInputStream();
            } catch (Exception ignored) {
            }
        }
        thread.interrupt();
        try {
            // Waits up to one second for the loop to exit; after the timeout, or if the caller is
            // interrupted, it returns while the thread may still be finishing.
            thread.join(1000);
        } catch (InterruptedException ignored) {
        }
    }
}
