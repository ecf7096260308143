/*
 * Serves one receiver's RTSP requests on its socket until the connection ends, answering each with
 * a status, the request's CSeq and any headers or body the method needs. run reads a request line
 * and its headers, and respond acts on the method: SETUP makes an RtpSender per track, either over
 * this TCP stream (interleaved) or over a new UDP socket; PLAY turns the senders on; TEARDOWN
 * turns them off. PLAY needs a video SETUP first. When the connection ends, the session closes its
 * senders and leaves the server's client list, and it reports a lost connection only if video was
 * playing and no TEARDOWN came.
 */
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
    /**
     * A random int with its sign bit masked off, so the hex id lies between 0 and 7fffffff; every
     * response in this session carries the same id.
     */
    private final String sessionId = Integer.toHexString(new Random().nextInt() & 0x7fffffff);
    // The RTP senders made at SETUP: the video track's, and the audio track's when it is set up.
    public volatile RtpSender video;
    public volatile RtpSender audio;
    /**
     * Set only by TEARDOWN, so run can tell a requested end from a dropped connection.
     */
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
            // readLine returns null at end of stream, which ends the session; blank lines between
            // requests are skipped.
            while ((requestLine = in.readLine()) != null) {
                if (requestLine.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                String line;
                // Headers end at the first blank line. Names are lowercased, so a lookup such as
                // "cseq" matches any case. Lines with no colon after the first character are
                // dropped, and a repeated header keeps its last value.
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                Log.d("RtspServer", "request " + requestLine);
                String[] request = requestLine.split(" ");
                respond(out, request[0], request.length > 1 ? request[1] : "", headers);
            }
        } catch (Exception e) {
            Log.d("RtspServer", "session ended " + e.getMessage());
        }
        // Read before close, which closes the senders.
        boolean wasPlaying = video != null && video.active;
        close();
        server.clients.remove(this);
        if (wasPlaying && !tornDown) {
            server.listener.onConnectionFailedRtsp("receiver connection lost");
        }
    }

    private void respond(OutputStream out, String method, String url, Map<String, String> headers) throws Exception {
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
                // trackID=1 is the audio track (payload type 97), any other the video (96).
                boolean audioTrack = url.endsWith("trackID=1");
                int payloadType = audioTrack ? 97 : 96;
                RtpSender sender = null;
                if (transport == null) {
                    status = "461 Unsupported Transport";
                } else if (transport.contains("TCP")) {
                    // For example, "RTP/AVP/TCP;interleaved=2-3" gives channel 2 and the reply
                    // names 2-3. Without interleaved=, audio takes channel 2 and video channel 0.
                    // The sender writes to the socket's own output stream, which it shares with
                    // the responses.
                    int channel = transport.contains("interleaved=")
                            ? Integer.parseInt(transport.replaceAll(".*interleaved=(\\d+).*", "$1")) : audioTrack ? 2 : 0;
                    sender = new RtpSender(out, channel, null, null, 0, payloadType);
                    head += "Transport: RTP/AVP/TCP;unicast;interleaved=" + channel + "-" + (channel + 1) + "\r\n";
                } else {
                    // For example, "client_port=5000-5001" gives 5000. The server side is a new
                    // DatagramSocket on a free local port p, announced as p-(p+1).
                    int port = Integer.parseInt(transport.replaceAll(".*client_port=(\\d+).*", "$1"));
                    DatagramSocket udp = new DatagramSocket();
                    sender = new RtpSender(null, 0, udp, socket.getInetAddress(), port, payloadType);
                    head += "Transport: RTP/AVP;unicast;client_port=" + port + "-" + (port + 1)
                            + ";server_port=" + udp.getLocalPort() + "-" + (udp.getLocalPort() + 1) + "\r\n";
                }
                // A video SETUP that fails with 461 leaves any earlier video sender in place.
                if (audioTrack) {
                    audio = sender;
                } else if (sender != null) {
                    video = sender;
                }
                head += "Session: " + sessionId + "\r\n";
                break;
            }
            case "PLAY":
                if (video == null) {
                    status = "455 Method Not Valid in This State";
                    break;
                }
                head += "Session: " + sessionId + "\r\n";
                // The reply is written before the senders are turned on, so on an interleaved
                // stream the 200 OK comes ahead of media. The return skips the final write.
                write(out, status, head, body);
                video.active = true;
                if (audio != null) {
                    audio.active = true;
                }
                server.listener.onConnectionSuccessRtsp();
                return;
            case "TEARDOWN":
                tornDown = true;
                if (video != null) {
                    video.active = false;
                }
                if (audio != null) {
                    audio.active = false;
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
        // Content-Length appears only when there is a body, as with DESCRIBE's SDP, and counts its
        // UTF-8 bytes.
        String response = "RTSP/1.0 " + status + "\r\n" + head
                + (content.length > 0 ? "Content-Length: " + content.length + "\r\n" : "") + "\r\n";
        // Holding the stream's lock keeps one response's header and body in one run for any writer
        // that locks the same stream.
        synchronized (out) {
            out.write(response.getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.flush();
        }
    }

    /**
     * Public, and also called at the end of run: it closes both senders and then the socket,
     * ignoring a failure to close the socket.
     */
    public void close() {
        if (video != null) {
            video.close();
        }
        if (audio != null) {
            audio.close();
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
