package rtsp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * Sends one receiver the RTP packets of one track (RFC 6184 for H.264, RFC 7798 for H.265, RFC 3640
 * for AAC), over its RTSP connection (interleaved) or by UDP.
 */
public final class RtpSender {
    private static final int MAX_PAYLOAD = 1400;
    // Packets go out only after PLAY.
    public volatile boolean active;
    private final OutputStream interleaved;
    private final int channel;
    private final DatagramSocket udp;
    private final InetAddress address;
    private final int udpPort;
    private final int payloadType;
    private final int ssrc = new Random().nextInt();
    private int sequence;

    public RtpSender(OutputStream interleaved, int channel, DatagramSocket udp, InetAddress address, int udpPort,
                     int payloadType) {
        this.interleaved = interleaved;
        this.channel = channel;
        this.udp = udp;
        this.address = address;
        this.udpPort = udpPort;
        this.payloadType = payloadType;
    }

    /** One AAC access unit: a 16-bit AU-headers-length (16 bits), then its 13-bit size and index 0. */
    public synchronized void sendAac(byte[] data, long timestamp) {
        try {
            send(data, 0, data.length, new byte[]{0, 16, (byte) (data.length >> 5), (byte) (data.length << 3)}, timestamp, true);
        } catch (IOException e) {
            active = false;
        }
    }

    public synchronized void sendNal(byte[] data, int offset, int length, long timestamp, boolean last, int codecType) {
        try {
            if (length <= MAX_PAYLOAD) {
                send(data, offset, length, null, timestamp, last);
                return;
            }
            // Fragmentation units: FU-A (type 28) for H.264, FU (type 49) for H.265.
            int headerLength = codecType == 2 ? 2 : 1;
            int type = codecType == 2 ? (data[offset] >> 1) & 0x3f : data[offset] & 0x1f;
            byte[] fuHeader;
            if (codecType == 2) {
                fuHeader = new byte[]{(byte) ((data[offset] & 0x81) | (49 << 1)), data[offset + 1], 0};
            } else {
                fuHeader = new byte[]{(byte) ((data[offset] & 0xe0) | 28), 0};
            }
            int position = offset + headerLength;
            int end = offset + length;
            while (position < end) {
                int chunk = Math.min(MAX_PAYLOAD, end - position);
                int bits = (position == offset + headerLength ? 0x80 : 0) | (position + chunk == end ? 0x40 : 0);
                fuHeader[fuHeader.length - 1] = (byte) (bits | type);
                send(data, position, chunk, fuHeader, timestamp, last && position + chunk == end);
                position += chunk;
            }
        } catch (IOException e) {
            active = false;
        }
    }

    private void send(byte[] data, int offset, int length, byte[] prefix, long timestamp, boolean marker) throws IOException {
        int prefixLength = prefix == null ? 0 : prefix.length;
        byte[] packet = new byte[12 + prefixLength + length];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        sequence = (sequence + 1) & 0xffff;
        for (int i = 0; i < 4; i++) {
            packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
            packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
        }
        if (prefix != null) {
            System.arraycopy(prefix, 0, packet, 12, prefixLength);
        }
        System.arraycopy(data, offset, packet, 12 + prefixLength, length);
        if (interleaved != null) {
            byte[] frame = new byte[4 + packet.length];
            frame[0] = '$';
            frame[1] = (byte) channel;
            frame[2] = (byte) (packet.length >> 8);
            frame[3] = (byte) packet.length;
            System.arraycopy(packet, 0, frame, 4, packet.length);
            synchronized (interleaved) {
                interleaved.write(frame);
                interleaved.flush();
            }
        } else {
            udp.send(new DatagramPacket(packet, packet.length, address, udpPort));
        }
    }

    public void close() {
        active = false;
        if (udp != null) {
            udp.close();
        }
    }
}
