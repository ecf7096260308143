/*
 * Writes a header and a video size to the heartbeat client's socket as three single-byte writes.
 */
package app.net;

import android.util.Log;

import java.io.OutputStream;

public final class VideoSizeSender implements Runnable {
    public final HeartbeatServer server;
    public final int header;
    public final int width;
    public final int height;

    public VideoSizeSender(HeartbeatServer heartbeatServer, int header, int width, int height) {
        this.server = heartbeatServer;
        this.header = header;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        try {
            // server.client is null until a client has been accepted, and the resulting exception
            // is only logged.
            OutputStream outputStream = server.client.getOutputStream();
            // write(int) sends only the low 8 bits, so a width of 1920 goes out as 128.
            outputStream.write(header);
            outputStream.write(width);
            outputStream.write(height);
        } catch (Exception e) {
            Log.e("HeartbeatServer", "sendVideoSize: " + e.getMessage());
        }
    }
}
