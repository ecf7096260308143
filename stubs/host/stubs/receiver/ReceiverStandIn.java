// Stands in for the receiver (the TV or PC app that shows the mirrored screen): registers its NSD
// service with the TXT keys code, name, type, cmd, file, ctrl; answers the command channel on
// 127.0.0.1 (CONNECT, then the reply it is set to; STREAM_START@rtsp/heartbeat; CANCEL; CLOSE);
// on STREAM_START it plays the RTSP stream (DESCRIBE, SETUP of every track the SDP offers, video
// and audio, PLAY, RTP over TCP) and reads the heartbeat. Like separate devices, each stand-in has an address of its own on this machine
// (127.0.0.1, 127.0.0.2, ...).
package stubs.receiver;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.discovery.nsd.NsdContext;

public final class ReceiverStandIn {
    private static int instances;
    public final String code;
    public final String name;
    public final int type;
    // The answer to CONNECT: ACCEPT (or ACCEPT#:#<digits>), REFUSE, BUSY or ERROR.
    public volatile String reply = "ACCEPT";
    public final ServerSocket commandServer;
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** How many command channels the phone has closed. */
    public volatile int commandChannelsClosed;
    public volatile String sdp;
    // The RTP packets of the video track, and of the audio track when the SDP offers one.
    public final List<byte[]> rtpPackets = new CopyOnWriteArrayList<>();
    public final List<byte[]> audioPackets = new CopyOnWriteArrayList<>();
    public volatile int heartbeatBytes;
    // The last video size the heartbeat told: orientation, width / 16, height / 16.
    public volatile int[] videoSize;
    /** True once the phone has ended the RTSP stream. */
    public volatile boolean streamEnded;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private NsdManager nsdManager;
    private NsdManager.RegistrationListener registration;

    public ReceiverStandIn(String code, String name, int type) throws IOException {
        this.code = code;
        this.name = name;
        this.type = type;
        synchronized (ReceiverStandIn.class) {
            instances++;
        }
        commandServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0." + instances));
        Thread accept = new Thread(this::acceptLoop, "receiver-" + name);
        accept.setDaemon(true);
        accept.start();
    }

    /** Announces this receiver on NSD, as the TV app does when it starts. */
    public void register(Context context) {
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(NsdContext.SERVICE_TYPE);
        info.setPort(commandServer.getLocalPort());
        info.setHost(commandServer.getInetAddress());
        info.setAttribute("code", code);
        info.setAttribute("name", name);
        info.setAttribute("type", String.valueOf(type));
        info.setAttribute("cmd", String.valueOf(commandServer.getLocalPort()));
        // This stand-in serves no file or control channel.
        info.setAttribute("file", "0");
        info.setAttribute("ctrl", "0");
        registration = new NsdManager.RegistrationListener() {
            @Override public void onRegistrationFailed(NsdServiceInfo s, int e) { }
            @Override public void onUnregistrationFailed(NsdServiceInfo s, int e) { }
            @Override public void onServiceRegistered(NsdServiceInfo s) { }
            @Override public void onServiceUnregistered(NsdServiceInfo s) { }
        };
        nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
    }

    public void unregister() {
        nsdManager.unregisterService(registration);
    }

    public void close() throws IOException {
        commandServer.close();
        for (Socket s : sockets) {
            s.close();
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = commandServer.accept();
                sockets.add(socket);
                background(() -> serveCommands(socket));
            }
        } catch (IOException closed) {
        }
    }

    private static void background(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serveCommands(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            String line;
            while ((line = in.readLine()) != null) {
                commands.add(line);
                if (line.equals("CONNECT")) {
                    out.println(reply);
                } else if (line.startsWith("STREAM_START@")) {
                    String[] ports = line.substring("STREAM_START@".length()).split("/");
                    InetAddress phone = socket.getInetAddress();
                    background(() -> play(phone, Integer.parseInt(ports[0])));
                    background(() -> readHeartbeat(phone, Integer.parseInt(ports[1])));
                }
            }
        } catch (IOException closed) {
        }
        commandChannelsClosed++;
    }

    private void readHeartbeat(InetAddress phone, int port) {
        try (Socket socket = new Socket(phone, port)) {
            sockets.add(socket);
            InputStream in = socket.getInputStream();
            int b;
            while ((b = in.read()) != -1) {
                heartbeatBytes++;
                // 0x14 is the beat; anything else starts a size message.
                if (b != 20) {
                    videoSize = new int[]{b, in.read(), in.read()};
                }
            }
        } catch (IOException closed) {
        }
    }

    private void play(InetAddress phone, int port) {
        String url = "rtsp://" + phone.getHostAddress() + ":" + port + "/";
        try (Socket socket = new Socket(phone, port)) {
            sockets.add(socket);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] describe = request(in, out, "DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 1\r\nAccept: application/sdp\r\n");
            sdp = describe[1];
            // Each m= line starts a track (its media type), which its a=control line names.
            List<String> media = new ArrayList<>();
            List<String> controls = new ArrayList<>();
            for (String l : sdp.split("\r\n")) {
                if (l.startsWith("m=")) {
                    media.add(l.substring(2, l.indexOf(' ')));
                    controls.add(url + "trackID=" + (media.size() - 1));
                } else if (l.startsWith("a=control:") && !media.isEmpty()) {
                    String c = l.substring("a=control:".length());
                    controls.set(media.size() - 1, c.startsWith("rtsp://") ? c : url + c);
                }
            }
            // Track t's RTP comes on interleaved channel 2t.
            String session = "";
            for (int t = 0; t < controls.size(); t++) {
                String[] setup = request(in, out, "SETUP " + controls.get(t) + " RTSP/1.0\r\nCSeq: " + (2 + t)
                        + "\r\nTransport: RTP/AVP/TCP;unicast;interleaved=" + 2 * t + "-" + (2 * t + 1) + "\r\n"
                        + (session.isEmpty() ? "" : "Session: " + session + "\r\n"));
                session = header(setup[0], "Session").split(";")[0];
            }
            request(in, out, "PLAY " + url + " RTSP/1.0\r\nCSeq: " + (2 + controls.size()) + "\r\nSession: " + session + "\r\n");
            // Interleaved RTP: '$', channel, 16-bit length, packet.
            while (true) {
                int magic = in.read();
                if (magic == -1) {
                    break;
                }
                if (magic != '$') {
                    continue;
                }
                int channel = in.readUnsignedByte();
                byte[] packet = new byte[in.readUnsignedShort()];
                in.readFully(packet);
                if (channel % 2 == 0 && channel / 2 < media.size()) {
                    (media.get(channel / 2).equals("audio") ? audioPackets : rtpPackets).add(packet);
                }
            }
        } catch (IOException closed) {
        }
        streamEnded = true;
    }

    // Sends one request; returns the response head and body.
    private static String[] request(DataInputStream in, OutputStream out, String head) throws IOException {
        out.write((head + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        StringBuilder response = new StringBuilder();
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            response.append(line).append("\r\n");
        }
        if (!response.toString().startsWith("RTSP/1.0 200")) {
            throw new IOException("RTSP " + response);
        }
        String length = header(response.toString(), "Content-Length");
        byte[] body = new byte[length.isEmpty() ? 0 : Integer.parseInt(length)];
        in.readFully(body);
        return new String[]{response.toString(), new String(body, StandardCharsets.UTF_8)};
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static String header(String head, String name) {
        for (String l : head.split("\r\n")) {
            if (l.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return l.substring(name.length() + 1).trim();
            }
        }
        return "";
    }
}
