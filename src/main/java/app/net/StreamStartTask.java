package app.net;

import android.util.Log;

/**
 * Sends the stream size on the command connection, waits, then closes it; run() must not be on the
 * receiving thread, because the 2 s sleep blocks whichever thread runs it.
 */
public final class StreamStartTask implements Runnable {
    public final CommandClient task;
    public final int width;
    public final int height;

    public StreamStartTask(CommandClient task, int width, int height) {
        this.task = task;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        int width = this.width;
        int height = this.height;
        CommandClient req = this.task;
        try {
            // For 1280x720 this sends "STREAM_START@1280/720". If the connection never opened,
            // writer is null and the failure only reaches the log.
            req.writer.println("STREAM_START@" + width + "/" + height);
            req.writer.flush();
            // close() queues CLOSE and clears running, so the sink gets 2 s to act on the size
            // before the session ends.
            Thread.sleep(2000L);
            req.close();
        } catch (Exception e) {
            Log.e("CommandClient", "Failed to send ", e);
        }
    }
}
