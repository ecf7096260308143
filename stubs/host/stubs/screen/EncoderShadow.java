// Stands in for the hardware video encoder behind MediaCodec (Robolectric's own MediaCodec shadow
// takes no input surface): an encoder configured with an input surface puts out its parameter
// sets, then a key frame and further frames at the configured frame rate, as NAL units with Annex B
// start codes, until the end of input is signalled. An AAC encoder puts out its AudioSpecificConfig,
// then one access unit for each input buffer, which carries that buffer's samples as they came
// (a stand-in does not compress them).
package stubs.screen;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Generates output from the configured format and the clock, not from any drawn content, treating
 * the constructor's name as the MIME type and ignoring its other arguments.
 */
@Implements(value = MediaCodec.class, isInAndroidSdk = false)
public class EncoderShadow {
    private String mime;
    private MediaFormat format;
    private int fps = 30;
    private int keyInterval = 30;
    private int frameSize = 1000;
    private long startNanos;
    private int frame = -1;
    private boolean endOfInput;
    private boolean endSent;
    private ByteBuffer output;
    private final ByteBuffer input = ByteBuffer.allocate(4096);
    private final ArrayDeque<Object[]> units = new ArrayDeque<>();
    private byte[] audioConfig;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        mime = name;
    }

    @Implementation
    protected void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.format = format;
        if (mime.startsWith("audio/")) {
            // AAC LC (object type 2), the sampling frequency's index and the channel count.
            int rate = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000)
                    .indexOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            audioConfig = new byte[]{(byte) (2 << 3 | rate >> 1), (byte) ((rate & 1) << 7 | channels << 3)};
            return;
        }
        fps = Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        keyInterval = Math.max(1, fps * format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        // About one frame's share of the bit rate, kept small.
        frameSize = Math.min(4000, Math.max(100, format.getInteger(MediaFormat.KEY_BIT_RATE) / 8 / fps));
    }

    @Implementation
    protected Surface createInputSurface() {
        // Unlike MediaCodec's, this Surface feeds nothing to the encoder.
        return new Surface();
    }

    @Implementation
    protected void start() {
        startNanos = System.nanoTime();
    }

    @Implementation
    protected MediaFormat getOutputFormat() {
        return format;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        endOfInput = true;
    }

    @Implementation
    protected int dequeueInputBuffer(long timeoutUs) {
        // Unlike MediaCodec, which hands out indices from a pool of input buffers and waits up to
        // timeoutUs, this gives only index 0, only while no queued buffer awaits output, and
        // ignores the timeout.
        return units.isEmpty() ? 0 : MediaCodec.INFO_TRY_AGAIN_LATER;
    }

    @Implementation
    protected ByteBuffer getInputBuffer(int index) {
        return input;
    }

    @Implementation
    protected void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        units.add(new Object[]{Arrays.copyOfRange(input.array(), offset, offset + size), presentationTimeUs});
    }

    @Implementation
    protected int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) throws InterruptedException {
        if (audioConfig != null) {
            if (frame < 0) {
                frame = 0;
                output = ByteBuffer.wrap(audioConfig);
                info.set(0, audioConfig.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                return 0;
            }
            if (units.isEmpty()) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            Object[] unit = units.poll();
            output = ByteBuffer.wrap((byte[]) unit[0]);
            info.set(0, output.capacity(), (long) unit[1], 0);
            return 0;
        }
        boolean hevc = MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime);
        if (endOfInput) {
            if (endSent) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            endSent = true;
            output = ByteBuffer.allocate(0);
            info.set(0, 0, (System.nanoTime() - startNanos) / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return 0;
        }
        if (frame < 0) {
            frame = 0;
            byte[] config = hevc
                    ? nals(new byte[]{0x40, 0x01, 0x0c}, new byte[]{0x42, 0x01, 0x01}, new byte[]{0x44, 0x01, (byte) 0xc1})
                    : nals(new byte[]{0x67, 0x64, 0x00, 0x28, (byte) 0xac}, new byte[]{0x68, (byte) 0xee, 0x3c, (byte) 0x80});
            output = ByteBuffer.wrap(config);
            info.set(0, config.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            return 0;
        }
        long due = startNanos + frame * 1000000000L / fps;
        long wait = due - System.nanoTime();
        if (wait > timeoutUs * 1000) {
            Thread.sleep(timeoutUs / 1000);
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        if (wait > 0) {
            Thread.sleep(wait / 1000000, (int) (wait % 1000000));
        }
        boolean key = frame % keyInterval == 0;
        byte[] body = new byte[frameSize];
        body[0] = hevc ? (byte) (key ? 0x26 : 0x02) : (byte) (key ? 0x65 : 0x41);
        body[1] = hevc ? 0x01 : (byte) 0x88;
        for (int i = 2; i < body.length; i++) {
            body[i] = (byte) (frame + i | 0x04);
        }
        byte[] data = nals(body);
        output = ByteBuffer.wrap(data);
        info.set(0, data.length, frame * 1000000L / fps, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        frame++;
        return 0;
    }

    private static byte[] nals(byte[]... units) {
        int length = 0;
        for (byte[] u : units) {
            length += 4 + u.length;
        }
        ByteBuffer b = ByteBuffer.allocate(length);
        for (byte[] u : units) {
            b.put(new byte[]{0, 0, 0, 1}).put(u);
        }
        return b.array();
    }

    @Implementation
    protected ByteBuffer getOutputBuffer(int index) {
        return output;
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
    }

    /**
     * Stop and release leave all state as it was, so this keeps answering calls where MediaCodec
     * would throw IllegalStateException after them.
     */
    @Implementation
    protected void stop() {
    }

    @Implementation
    protected void release() {
    }
}
