/*
 * Records the system's playback audio through a screen projection and encodes it to AAC on its own
 * thread, handing each encoded frame to the RTSP server. The constructor sets up the recorder and
 * the codec, starts both and then starts the thread. The thread's loop feeds PCM into the codec
 * and drains its output until release sets the stop flag, and the thread itself frees the codec
 * and the recorder on its way out.
 */
package audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import rtsp.RtspServer;

/**
 * The system's playback audio, recorded through the screen capture's projection and encoded as
 * AAC by MediaCodec; its output goes to the RTSP server as the stream's audio track.
 */
public final class AudioEncoder implements Runnable {
    /**
     * These values set both the recorder and the AAC format, and ScreenStreamer passes the rate
     * and channel count to the server, so all three agree.
     */
    public static final int SAMPLE_RATE = 48000;
    public static final int CHANNELS = 2;
    private static final int BITRATE = 128000;
    public final AudioRecord record;
    public final MediaCodec codec;
    public final Thread thread;
    private final RtspServer server;
    private volatile boolean stopped;

    public AudioEncoder(RtspServer server, MediaProjection projection) throws IOException {
        this.server = server;
        // Only playback marked with media, game or unknown usage is captured; other usages are
        // left out.
        AudioPlaybackCaptureConfiguration capture = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        record = new AudioRecord.Builder()
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                        .build())
                .setAudioPlaybackCaptureConfig(capture)
                .build();
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        record.startRecording();
        // The thread starts last, so every field that run reads is already set.
        thread = new Thread(this, "AudioEncoder");
        thread.start();
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] samples = new byte[4096];
        long bytesRead = 0;
        try {
            while (!stopped) {
                // Waits at most 10 ms for an input buffer, so the loop still drains output and
                // checks the stop flag when no buffer is free.
                int input = codec.dequeueInputBuffer(10000);
                if (input >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(input);
                    buffer.clear();
                    // Reads no more than the codec buffer can hold, and at most 4096 bytes; a
                    // negative result is an error code from the recorder and ends the loop.
                    int read = record.read(samples, 0, Math.min(samples.length, buffer.remaining()));
                    if (read < 0) {
                        break;
                    }
                    buffer.put(samples, 0, read);
                    // The time of the first sample, from the samples read so far.
                    long presentationTimeUs = bytesRead / (2 * CHANNELS) * 1000000L / SAMPLE_RATE;
                    bytesRead += read;
                    codec.queueInputBuffer(input, 0, read, presentationTimeUs, 0);
                }
                int output;
                // Drains every ready output buffer without waiting; a negative index, such as
                // try-again or format-changed, ends the drain.
                while ((output = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(output);
                    // The bytes are copied out before the buffer goes back to the codec, which may
                    // reuse it at once.
                    byte[] data = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(data, 0, info.size);
                    codec.releaseOutputBuffer(output, false);
                    if (info.size > 0) {
                        // Codec-config output is flagged so that the server can tell it apart from
                        // audio frames.
                        server.onAudioData(data, info.presentationTimeUs,
                                (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("AudioEncoder", "encoder stopped: " + e.getMessage());
        }
        // stop may throw if the codec has already failed; release still runs.
        try {
            codec.stop();
        } catch (Exception ignored) {
        }
        codec.release();
        record.release();
    }

    /** Stops the recording, which ends the loop; the loop then releases the codec and the recorder. */
    public void release() {
        // The flag ends the loop at its next check, and stopping the recorder lets a read that is
        // waiting for samples return.
        stopped = true;
        try {
            record.stop();
        } catch (IllegalStateException ignored) {
        }
        try {
            // Waits up to one second; if the thread is still running, release returns anyway and
            // the thread frees the codec and recorder when it ends.
            thread.join(1000);
        } catch (InterruptedException ignored) {
        }
    }
}
