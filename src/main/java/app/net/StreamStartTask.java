package app.net;

import android.util.Log;

/**
 * Sends the stream's ports on the command connection, waits, then closes it; run() must not be on
 * the receiving thread, because the 2 s sleep blocks whichever thread runs it.
 */
public final class StreamStartTask implements Runnable {
    public final CommandClient client;
    public final int rtspPort;
    public final int heartbeatPort;

    public StreamStartTask(CommandClient client, int rtspPort, int heartbeatPort) {
        this.client = client;
        this.rtspPort = rtspPort;
        this.heartbeatPort = heartbeatPort;
    }

    @Override
    public final void run() {
        try {
            // For RTSP port 8554 and heartbeat port 9000 this sends "STREAM_START@8554/9000". If
            // the connection never opened, writer is null and the failure only reaches the log.
            client.writer.println("STREAM_START@" + rtspPort + "/" + heartbeatPort);
            client.writer.flush();
            // close() queues CLOSE and clears running, so the sink gets 2 s to act on the ports
            // before the session ends.
            Thread.sleep(2000L);
            client.close();
        } catch (Exception e) {
            Log.e("CommandClient", "Failed to send ", e);
        }
    }
}
