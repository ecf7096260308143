package rtsp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * One receiver's RTSP connection: OPTIONS, DESCRIBE, SETUP, PLAY and TEARDOWN.
 */
public final class RtspSession implements Runnable {
    private final RtspServer server;
    private final Socket socket;
    private final String sessionId = Integer.toHexString(new Random().nextInt() & 0x7fffffff);
    // The RTP sender made at SETUP.
    public volatile RtpSender state;
    private boolean tornDown;

    public RtspSession(RtspServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            // ISO-8859-1 reads RTSP text byte for byte.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = socket.getOutputStream();
            String requestLine;
            while ((requestLine = in.readLine()) != null) {
                if (requestLine.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                Log.d("RtspServer", "request " + requestLine);
                respond(out, requestLine.split(" ")[0], headers);
            }
        } catch (Exception e) {
            Log.d("RtspServer", "session ended " + e.getMessage());
        }
        boolean wasPlaying = state != null && state.active;
        close();
        server.clients.remove(this);
        if (wasPlaying && !tornDown) {
            server.listener.onConnectionFailedRtsp("receiver connection lost");
        }
    }

    private void respond(OutputStream out, String method, Map<String, String> headers) throws Exception {
        String head = "CSeq: " + headers.get("cseq") + "\r\n";
        String body = "";
        String status = "200 OK";
        switch (method) {
            case "OPTIONS":
                head += "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n";
                break;
            case "DESCRIBE":
                body = server.describe(socket.getLocalAddress().getHostAddress());
                head += "Content-Base: rtsp://" + socket.getLocalAddress().getHostAddress() + ":" + server.port + "/\r\n"
                        + "Content-Type: application/sdp\r\n";
                break;
            case "SETUP": {
                String transport = headers.get("transport");
                if (transport == null) {
                    status = "461 Unsupported Transport";
                } else if (transport.contains("TCP")) {
                    state = new RtpSender(out, 0, null, null, 0);
                    head += "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n";
                } else {
                    int port = Integer.parseInt(transport.replaceAll(".*client_port=(\\d+).*", "$1"));
                    DatagramSocket udp = new DatagramSocket();
                    state = new RtpSender(null, 0, udp, socket.getInetAddress(), port);
                    head += "Transport: RTP/AVP;unicast;client_port=" + port + "-" + (port + 1)
                            + ";server_port=" + udp.getLocalPort() + "-" + (udp.getLocalPort() + 1) + "\r\n";
                }
                head += "Session: " + sessionId + "\r\n";
                break;
            }
            case "PLAY":
                if (state == null) {
                    status = "455 Method Not Valid in This State";
                    break;
                }
                head += "Session: " + sessionId + "\r\n";
                write(out, status, head, body);
                state.active = true;
                server.listener.onConnectionSuccessRtsp();
                return;
            case "TEARDOWN":
                tornDown = true;
                if (state != null) {
                    state.active = false;
                }
                head += "Session: " + sessionId + "\r\n";
                break;
            default:
                status = "501 Not Implemented";
                break;
        }
        write(out, status, head, body);
    }

    private static void write(OutputStream out, String status, String head, String body) throws IOException {
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        String response = "RTSP/1.0 " + status + "\r\n" + head
                + (content.length > 0 ? "Content-Length: " + content.length + "\r\n" : "") + "\r\n";
        synchronized (out) {
            out.write(response.getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.flush();
        }
    }

    public void close() {
        if (state != null) {
            state.close();
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
