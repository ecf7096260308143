/*
 * Base for packet writers that fill a fixed-layout byte header. createHeader builds the header,
 * writeSequence and writeTimestamp stamp counters into it, setMarker flags it, and subclasses
 * supply fillPayload and write. The sequence and timestamp are mutable per-instance state, and
 * reset zeroes both.
 */
package app.packet;

import android.media.MediaCodec;

import app.function.Transform;

import bytes.ByteUtils;

import java.nio.ByteBuffer;

public abstract class BasePacket {
    public final long clockRate;
    public int flags;
    public int offset;
    public final int payloadType;
    public long sequence;
    public int sizeLimit;
    public String tag;
    public long timestamp;

    public BasePacket(long clockRate2, int type) {
        this.clockRate = clockRate2;
        this.payloadType = type;
        this.tag = "BasePacket";
    }

    public void reset() {
        this.sequence = 0;
        this.timestamp = 0;
    }

    /**
     * The first byte is 0x80 (Byte.MIN_VALUE), and the second is payloadType with its top bit
     * cleared, the bit that setMarker later sets.
     */
    public final byte[] createHeader(int length) {
        byte[] result = new byte[length];
        result[0] = Byte.MIN_VALUE;
        result[1] = (byte) this.payloadType;
        ByteUtils.setLong(8, 12, this.timestamp, result);
        result[1] = (byte) (result[1] & 127);
        return result;
    }

    /**
     * Increments before writing, so the first call after reset writes 1.
     */
    public final void writeSequence(byte[] target) {
        this.sequence++;
        ByteUtils.setLong(2, 4, this.sequence, target);
    }

    /**
     * Scales timestamp2 by clockRate / 1e9, so with clockRate 90000, 1,000,000,000 gives 90000;
     * the product must fit in a long.
     */
    public final long writeTimestamp(byte[] target, long timestamp2) {
        long rtpTimestamp = (this.clockRate * timestamp2) / 1000000000;
        ByteUtils.setLong(4, 8, rtpTimestamp, target);
        return rtpTimestamp;
    }

    public static void setMarker(byte[] target) {
        target[1] = (byte) (target[1] | 128);
    }

    public abstract void fillPayload(byte[] header, byte[] payload, byte[] packetBuffer);

    public abstract void write(ByteBuffer bb, MediaCodec.BufferInfo header, Transform transform);
}
