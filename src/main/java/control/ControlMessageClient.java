/*
 * Connects a TCP socket with Nagle's algorithm off and writes queued byte buffers to it one after
 * another. It stops when the thread is interrupted or a take or write throws. Producers put events
 * into the queue. stop() clears the queue, interrupts writerThread and closes the socket, which
 * unblocks a pending write. A refused or timed-out connection is reported to the owner's activity
 * on the UI thread.
 */
package control;

import android.util.Log;

import androidx.camera.core.impl.ScheduledTasks;

import bridge.CallbackHolder;

import com.vincent.filepicker.activity.FileSenderActivity;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

import org.seamless.util.b;

public final class ControlMessageClient implements Runnable {

    static final String TAG = "CtrlMsgClient";
    public InetSocketAddress address;
    public Socket socket;
    /**
     * Holds at most 32 pending events before producers are held back or refused.
     */
    public final ArrayBlockingQueue<ByteBuffer> queue = new ArrayBlockingQueue<>(32);
    public CallbackHolder owner;
    public Thread writerThread;

    @Override
    public final void run() {
        socket = new Socket();
        try {
            Log.d("CtrlMsgClient", "connect...");
            socket.setTcpNoDelay(true);
            // Waits at most 7000 ms for the connection before throwing SocketTimeoutException.
            socket.connect(address, 7000);
            OutputStream outputStream = socket.getOutputStream();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    ByteBuffer event = queue.take();
                    // Writes the whole backing array, so each buffer's array must hold exactly the
                    // event bytes; position and limit are ignored.
                    outputStream.write(event.array());
                } catch (Exception ex) {
                    // An interrupt during take, or a closed socket during write, ends up here and
                    // ends the loop.
                    Log.w(TAG, "Exception: " + ex.getMessage());
                    break;
                }
            }
            socket.close();
        } catch (ConnectException | SocketTimeoutException ex) {
            // This is reached only when the connection attempt is refused or times out; the owner
            // is told on the UI thread.
            Log.e(TAG, "ConnectException " + ex.getMessage());
            ((FileSenderActivity) owner.target).runOnUiThread(new ScheduledTasks(19, owner));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // fails with a NullPointerException when no owner is attached
        owner.getClass();
        b activityState = FileSenderActivity.E;

        Log.d("FileSenderActivity", "ClientLost ");
        Log.w(TAG, "control thread end");
    }

    public final void stop() {
        Log.d(TAG, "stop() called");
        // The queue is cleared first, so events still waiting are dropped rather than written.
        queue.clear();

        if (writerThread != null) {
            // If writerThread is the thread running run, its blocked take throws
            // InterruptedException and the loop exits.
            writerThread.interrupt();
        }

        try {
            if (socket != null) {
                // Closing the socket from this thread makes a write blocked in run throw, which
                // also ends the loop.
                socket.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
