/*
 * Serves one client on a system-chosen port with a byte of 20 every 1.5 s until its thread is
 * interrupted or a write fails, then closes everything. start() runs this on its own thread, while
 * sendVideoSize writes to the same client socket from a separate single-thread executor.
 */
package app.net;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HeartbeatServer implements Runnable {
    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    public Socket client;
    public final ServerSocket serverSocket;
    public Thread thread;

    public HeartbeatServer() {
        ServerSocket socket = null;
        try {
            // Port 0 lets the system pick a free port; if creation fails, serverSocket stays null
            // and the failure only reaches the log.
            socket = new ServerSocket(0);
            socket.setReuseAddress(true);
        } catch (IOException e) {
            Log.e("HeartbeatServer", "IOException " + e.getMessage());
        }
        serverSocket = socket;
    }

    @Override
    public final void run() {
        try {
            // Only one client is accepted, and this call blocks until it connects.
            client = serverSocket.accept();
            Log.d("HeartbeatServer", "S: accept...");
            client.setTcpNoDelay(true);

            while (!Thread.currentThread().isInterrupted()) {
                client.getOutputStream().write(20); // 0x14
                Thread.sleep(1500L);
            }
        } catch (Exception e) {
            Log.e("HeartbeatServer", "Exception " + e.getMessage());
        }
        // Reached after every exit from the loop, so a failed write also closes the server socket.
        stop();
    }

    public final void start() {
        thread = new Thread(this, "HeartbeatServer");
        thread.start();
    }

    /**
     * Queues the new video size (see VideoSizeSender) for the heartbeat client.
     */
    public final void sendVideoSize(int header, int width, int height) {
        executorService.execute(new VideoSizeSender(this, header, width, height));
    }

    public final void stop() {
        Log.d("HeartbeatServer", "stop() called");
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                Log.e("HeartbeatServer", "Exception " + e.getMessage());
            }
        }
        if (thread != null) {
            thread.interrupt();
        }
        try {
            serverSocket.close();
        } catch (Exception e) {
            Log.e("HeartbeatServer", "Exception " + e.getMessage());
        }
    }
}
