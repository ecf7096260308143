/*
 * Runs a line-based TCP command session with a sink. run() connects to the sink's host and command
 * port, queues CONNECT and then reads lines while running is true, passing each one to
 * processMessage, which turns ACCEPT, REFUSE, BUSY and ERROR replies into broadcasts and closes
 * the session on the last three. Outgoing commands go through a single-thread executor, which
 * stop() shuts down before closing the socket. running must already be true when run() starts, or
 * the read loop is skipped.
 */
package app.net;

import android.util.Log;

import bridge.CallbackHolder;

import com.fenvinia.model.Sink;
import com.fenvinia.service.MainService;
import com.fenvinia.settings.Setting;
import com.fenvinia.util.Action;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommandClient implements Runnable {
    /**
     * A single thread runs queued commands in submission order; after stop() shuts it down,
     * sendCommand drops new commands.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Sink sink;
    public Socket socket;
    public Thread thread;
    public CallbackHolder serviceHolder;
    /**
     * Cleared by close() and stop() from other threads while run() polls it in the read loop.
     */
    public volatile boolean running;
    public PrintWriter writer;

    public CommandClient(Sink source) {
        this.sink = source;
    }

    /**
     * Each call replaces socket with a new one and waits at most 5000 ms for the connection.
     */
    public final boolean connect() {
        Sink sink = this.sink;
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(sink.getHost(), sink.getCmdPort()), 5000);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public final void close() {
        Log.v("CommandClient", "end() ");
        // The socket stays open here; the read loop notices that running is false only after
        // readLine returns the next line.
        running = false;
        serviceHolder = null;
        sendCommand("CLOSE");
    }

    public final void processMessage(String msg) {
        // Read once, as stop() on another thread may clear the field at any time.
        CallbackHolder holder = serviceHolder;
        if (holder == null) return;

        if (msg.startsWith("ACCEPT")) {
            Log.d("MainService", "onAccept() called");
            Action.broadcast(((MainService) holder.target).getApplicationContext(), Action.SINK_ACCEPT);

            Log.v("CommandClient", "processAccept() called with: msg = [" + msg + "]");

            // "ACCEPT#:#42" splits into two parts and passes 42 on; a bare ACCEPT or a non-numeric
            // second part adds no receiver.
            String[] lines = msg.split("#:#");
            if (lines.length==2 && lines[1].matches("\\d+")) {
                Setting.getInstance().addAcceptReceiver(lines[1]);
            }

        } else if (msg.startsWith("REFUSE")) {
            Action.broadcast(((MainService) holder.target).getApplicationContext(), Action.SINK_REFUSE);
            close();

        } else if (msg.startsWith("BUSY")) {
            Action.broadcast(((MainService) holder.target).getApplicationContext(), Action.SINK_BUSY);
            close();

        } else if (msg.startsWith("ERROR")) {
            Action.broadcast(((MainService) holder.target).getApplicationContext(), Action.SINK_ERROR);
            close();
        }
    }

    public final void sendCommand(final String cmd) {
        Log.i("CommandClient", "sendCommand() cmd = [" + cmd + "]");
        if (this.executor.isShutdown()) {
            Log.w("CommandClient", "Executor is shutdown, cannot send command: " + cmd);
            return;
        }

        this.executor.execute(new androidx.core.content.res.ExecutorTasks(this, cmd, 8));
    }

    @Override
    public final void run() {
        try {
            if (connect() && connect()) { // connect() returns true on failure, so one retry is made
                throw new SocketTimeoutException();
            }
            if (serviceHolder != null) {
                Action.broadcast(((MainService) serviceHolder.target).getApplicationContext(), Action.SINK_CONNECTED);
            }

            // Autoflush is on, so each println reaches the socket without a separate flush.
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            // send connect command
            sendCommand("CONNECT");

            // receive messages
            while (running) {
                String line = reader.readLine();
                Log.v("CommandClient", "recv msg: " + line);
                if (line == null) {
                    running = false;
                    break;
                }
                processMessage(line);
            }
        } catch (SocketTimeoutException e) {
            Log.e("CommandClient", "run() conn timeout");
            // This path broadcasts with the sink's code and does not need serviceHolder.
            Action.broadcast(Action.COMMAND_CONN_FAILED, sink.getCode());
        } catch (IOException e) {
            Log.e("CommandClient", "run() exit");
            // When stop() closes the socket, readLine throws and lands here, but stop() has
            // already cleared serviceHolder, so no SINK_ERROR broadcast is sent.
            processMessage("ERROR");
        } finally {
            running = false;
        }
    }

    public final void stop() {
        Log.v("CommandClient", "stop() ");
        executor.shutdown();
        running = false;
        serviceHolder = null;
        try {
            // A failure at any step, such as writer being null when no connection was made, skips
            // the remaining steps and is only logged.
            writer.close();
            socket.shutdownInput();
            socket.shutdownOutput();
            socket.close();
            thread.interrupt();
        } catch (Exception e) {
            Log.v("CommandClient", "stop() Exception " + e.getMessage());
        }
    }
}
