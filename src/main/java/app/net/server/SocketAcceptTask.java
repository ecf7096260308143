/*
 * Binds the server's socket, then accepts clients in a loop on this thread. The socket binds to
 * host:port, or to the port on all interfaces when host is null. The outcome is left in bound or
 * bindError for the caller to check. Each accepted socket gets a 5-second read timeout and is
 * passed to the server's executor as a ClientConnection. The loop runs until the server socket is
 * closed.
 */
package app.net.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

public final class SocketAcceptTask implements Runnable {
    public SocketServer server;
    public IOException bindError;
    public boolean bound;

    @Override
    public void run() {
        try {
            if (server.host != null) {
                server.serverSocket.bind(new InetSocketAddress(server.host, server.port));
            } else {
                server.serverSocket.bind(new InetSocketAddress(server.port));
            }
            // Set only after a successful bind. On failure, bindError holds the exception and the
            // task ends without accepting anything.
            bound = true;
        } catch (IOException e) {
            bindError = e;
            return;
        }

        // The closed check comes after each accept attempt. Closing the socket makes accept throw,
        // and the loop then exits on this check.
        do {
            try {
                final Socket clientSocket = server.serverSocket.accept();
                // With a 5000 ms timeout, reads on a silent client throw SocketTimeoutException
                // instead of blocking forever.
                clientSocket.setSoTimeout(5000);

                final InputStream inputStream = clientSocket.getInputStream();
                server.executor.submit(new ClientConnection(this.server, inputStream, clientSocket));

            } catch (final IOException e) {
                // Accept and setup failures are only logged at FINE, and the loop keeps accepting
                // while the socket is open.
                SocketServer.logger.log(Level.FINE, "Communication with the client broken", e);
            }
        } while (!server.serverSocket.isClosed());
    }
}
