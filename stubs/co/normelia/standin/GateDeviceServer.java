/*
 * Stand-in for the gate device (a device, so a plain stand-in): an RTSP server on loopback that
 * streams a generated test picture and takes the intercom's audio.
 */
package co.normelia.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the gate device: a small RTSP server on 127.0.0.1 (a free port) that serves the
 * live view and takes the intercom's microphone audio.
 *
 * <ul>
 *   <li>{@link #endpoint()} ("127.0.0.1:PORT/live"): DESCRIBE gives an SDP with an H.264 video
 *   track (payload 96, a generated 64x48 colour-bar test picture at 10 fps, every frame an IDR
 *   of I_PCM macroblocks, sent as STAP-A (SPS+PPS) plus FU-A fragments) and a PCMU audio track
 *   (payload 0, a 440 Hz tone, 20 ms packets). SETUP takes UDP (client_port) or TCP interleaved,
 *   as the client asks; PLAY streams the tracks set up; PAUSE and TEARDOWN stop.</li>
 *   <li>{@link #audioEndpoint()} ("127.0.0.1:PORT/audio"): ANNOUNCE, SETUP (mode=record), RECORD
 *   and TEARDOWN; the RTP arriving on the announced server_port is counted
 *   ({@link #audioPacketsReceived()}, {@link #audioBytesReceived()}).</li>
 * </ul>
 * Only 127.0.0.1 is ever bound or sent to, whatever address a client names. The LiveViewActivity
 * reads both endpoints, without the "rtsp://" scheme, from the gate state's consumer_endpoint and
 * consumer_audio_endpoint (ApiServer.setConsumerEndpoints).
 */
public final class GateDeviceServer {

    public static final String LIVE_PATH = "/live";
    public static final String AUDIO_PATH = "/audio";
    public static final int VIDEO_PAYLOAD_TYPE = 96;
    public static final int AUDIO_PAYLOAD_TYPE = 0;
    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    public static final int FPS = 10;

    private static final InetAddress LOOPBACK = loopback();
    private static final int TICK_MS = 20;                  // one audio packet; a video frame every 5
    private static final int AUDIO_SAMPLES_PER_TICK = 160;  // 20 ms at 8000 Hz
    private static final int MAX_RTP_PAYLOAD = 1400;

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger audioPackets = new AtomicInteger();
    private final AtomicLong audioBytes = new AtomicLong();
    private final AtomicInteger videoFrames = new AtomicInteger();
    private final AtomicInteger rtpSent = new AtomicInteger();
    private volatile boolean sendUdpMedia = true;
    private volatile String announcedSdp;
    private final Random random = new Random();

    /** Listens on 127.0.0.1 at a free port. */
    public synchronized GateDeviceServer start() throws IOException {
        if (serverSocket != null) {
            return this;
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(LOOPBACK, 0), 50);
        acceptThread = new Thread(this::acceptLoop, "gate-device-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    public synchronized int port() {
        if (serverSocket == null) {
            throw new IllegalStateException("Not started.");
        }
        return serverSocket.getLocalPort();
    }

    /** The live view endpoint without scheme, for consumer_endpoint: "127.0.0.1:PORT/live". */
    public String endpoint() {
        return "127.0.0.1:" + port() + LIVE_PATH;
    }

    /** The intercom endpoint without scheme, for consumer_audio_endpoint: "127.0.0.1:PORT/audio". */
    public String audioEndpoint() {
        return "127.0.0.1:" + port() + AUDIO_PATH;
    }

    /** Closes the listener and every connection, stream and UDP socket. */
    public void stop() {
        ServerSocket s;
        Thread t;
        synchronized (this) {
            s = serverSocket;
            t = acceptThread;
            serverSocket = null;
            acceptThread = null;
        }
        closeQuietly(s);
        for (Connection c : connections) {
            c.close();
        }
        connections.clear();
        if (t != null) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** RTP packets received on the intercom's record sessions. */
    public int audioPacketsReceived() {
        return audioPackets.get();
    }

    /** RTP payload bytes (the mu-law samples) received on the intercom's record sessions. */
    public long audioBytesReceived() {
        return audioBytes.get();
    }

    /** The SDP body of the last ANNOUNCE, or null. */
    public String announcedSdp() {
        return announcedSdp;
    }

    public int videoFramesSent() {
        return videoFrames.get();
    }

    /** RTP packets sent, video and audio, over UDP and TCP. */
    public int rtpPacketsSent() {
        return rtpSent.get();
    }

    /** "METHOD path" of every request so far, e.g. "SETUP /live/trackID=1 UDP". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * False: UDP sessions are set up as usual but no media is sent on them, as if a NAT dropped
     * it (the player then falls back to TCP interleaved).
     */
    public void setSendUdpMedia(boolean send) {
        this.sendUdpMedia = send;
    }

    // ------------------------------------------------------------------ connections

    private void acceptLoop() {
        ServerSocket s;
        synchronized (this) {
            s = serverSocket;
        }
        while (s != null && !s.isClosed()) {
            try {
                Socket socket = s.accept();
                socket.setTcpNoDelay(true);
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c, "gate-device-conn-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static final class Track {
        final int number;           // 1 video, 2 audio
        boolean interleaved;
        int rtpChannel, rtcpChannel;
        int clientRtpPort;
        DatagramSocket rtpSocket, rtcpSocket;
        final int ssrc;
        int seq;
        int timestamp;

        Track(int number, Random r) {
            this.number = number;
            this.ssrc = r.nextInt();
            this.seq = r.nextInt(0x10000);
            this.timestamp = r.nextInt();
        }

        void close() {
            closeQuietly(rtpSocket);
            closeQuietly(rtcpSocket);
        }
    }

    private final class Connection implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private final String sessionId = String.format("%08X", random.nextInt());
        private final Map<Integer, Track> tracks = new LinkedHashMap<>();
        private ScheduledExecutorService streamer;
        private DatagramSocket recordRtp, recordRtcp;
        private volatile boolean closed;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
                while (!closed) {
                    if (!handleRequest(in)) {
                        break;
                    }
                }
            } catch (IOException e) {
                // client went away
            } finally {
                close();
            }
        }

        synchronized void close() {
            if (closed) {
                return;
            }
            closed = true;
            stopStreaming();
            for (Track t : tracks.values()) {
                t.close();
            }
            tracks.clear();
            closeRecord();
            closeQuietly(socket);
            connections.remove(this);
        }

        private boolean handleRequest(InputStream in) throws IOException {
            int first = in.read();
            if (first < 0) {
                return false;
            }
            if (first == '\r' || first == '\n') {     // stray line end between requests
                return true;
            }
            if (first == '$') {                     // interleaved data from the client: skip it
                in.read();
                int len = (in.read() << 8) | in.read();
                in.readNBytes(len);
                return true;
            }
            String requestLine = ((char) first) + readLine(in);
            if (requestLine.trim().isEmpty()) {
                return true;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[0];
            String contentLength = headers.get("content-length");
            if (contentLength != null) {
                body = in.readNBytes(Integer.parseInt(contentLength));
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String path = parts.length > 1 ? pathOf(parts[1]) : "";
            String cseq = headers.getOrDefault("cseq", "0");
            handle(method, path, cseq, headers, new String(body, StandardCharsets.UTF_8));
            return !closed;
        }

        private void handle(String method, String path, String cseq, Map<String, String> headers, String body) throws IOException {
            String transport = headers.getOrDefault("transport", "");
            String note = method.equals("SETUP") ? (transport.contains("interleaved=") ? " TCP" : " UDP") : "";
            requests.add(method + " " + path + note);
            switch (method) {
                case "OPTIONS":
                    respond(200, "OK", cseq, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN, ANNOUNCE, RECORD, GET_PARAMETER\r\n", null);
                    break;
                case "GET_PARAMETER":
                    respond(200, "OK", cseq, session(), null);
                    break;
                case "DESCRIBE":
                    if (!isLive(path)) {
                        respond(404, "Not Found", cseq, "", null);
                    } else {
                        String base = "Content-Base: rtsp://127.0.0.1:" + port() + LIVE_PATH + "/\r\nContent-Type: application/sdp\r\n";
                        respond(200, "OK", cseq, base, sdp());
                    }
                    break;
                case "SETUP":
                    setup(path, cseq, transport);
                    break;
                case "PLAY":
                    if (tracks.isEmpty()) {
                        respond(455, "Method Not Valid in This State", cseq, session(), null);
                    } else {
                        respond(200, "OK", cseq, session() + "Range: npt=0.000-\r\n" + rtpInfo(), null);
                        startStreaming();
                    }
                    break;
                case "PAUSE":
                    stopStreaming();
                    respond(200, "OK", cseq, session(), null);
                    break;
                case "TEARDOWN":
                    stopStreaming();
                    synchronized (this) {
                        for (Track t : tracks.values()) {
                            t.close();
                        }
                        tracks.clear();
                        closeRecord();
                    }
                    respond(200, "OK", cseq, session(), null);
                    break;
                case "ANNOUNCE":
                    if (!isAudio(path)) {
                        respond(404, "Not Found", cseq, "", null);
                    } else {
                        announcedSdp = body;
                        respond(200, "OK", cseq, session(), null);
                    }
                    break;
                case "RECORD":
                    respond(recordRtp != null ? 200 : 455, recordRtp != null ? "OK" : "Method Not Valid in This State", cseq, session(), null);
                    break;
                default:
                    respond(501, "Not Implemented", cseq, "", null);
            }
        }

        private String session() {
            return "Session: " + sessionId + ";timeout=60\r\n";
        }

        private void setup(String path, String cseq, String transport) throws IOException {
            Map<String, String> kv = new LinkedHashMap<>();
            for (String part : transport.split(";")) {
                int eq = part.indexOf('=');
                kv.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
            }
            if (isAudio(path) || "record".equalsIgnoreCase(kv.get("mode"))) {
                if (!isAudio(path)) {
                    respond(404, "Not Found", cseq, "", null);
                    return;
                }
                synchronized (this) {
                    closeRecord();
                    recordRtp = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
                    recordRtcp = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
                    startRecordReceiver(recordRtp);
                }
                respond(200, "OK", cseq, session() + "Transport: RTP/AVP/UDP;unicast;client_port=" + kv.getOrDefault("client_port", "0-0")
                        + ";server_port=" + recordRtp.getLocalPort() + "-" + recordRtcp.getLocalPort() + ";mode=record\r\n", null);
                return;
            }
            int number = path.equals(LIVE_PATH + "/trackID=1") ? 1 : path.equals(LIVE_PATH + "/trackID=2") ? 2 : 0;
            if (number == 0) {
                respond(404, "Not Found", cseq, "", null);
                return;
            }
            Track track = new Track(number, random);
            String reply;
            String ssrc = String.format("%08X", track.ssrc);
            if (kv.containsKey("interleaved")) {
                String[] ch = kv.get("interleaved").split("-");
                track.interleaved = true;
                track.rtpChannel = Integer.parseInt(ch[0]);
                track.rtcpChannel = ch.length > 1 ? Integer.parseInt(ch[1]) : track.rtpChannel + 1;
                reply = "RTP/AVP/TCP;unicast;interleaved=" + track.rtpChannel + "-" + track.rtcpChannel + ";ssrc=" + ssrc;
            } else if (kv.containsKey("client_port")) {
                track.clientRtpPort = Integer.parseInt(kv.get("client_port").split("-")[0]);
                track.rtpSocket = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
                track.rtcpSocket = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
                reply = "RTP/AVP;unicast;client_port=" + kv.get("client_port") + ";server_port="
                        + track.rtpSocket.getLocalPort() + "-" + track.rtcpSocket.getLocalPort() + ";ssrc=" + ssrc;
            } else {
                respond(461, "Unsupported Transport", cseq, session(), null);
                return;
            }
            synchronized (this) {
                Track old = tracks.put(number, track);
                if (old != null) {
                    old.close();
                }
            }
            respond(200, "OK", cseq, session() + "Transport: " + reply + "\r\n", null);
        }

        private String rtpInfo() {
            StringBuilder s = new StringBuilder("RTP-Info: ");
            String sep = "";
            for (Track t : tracks.values()) {
                s.append(sep).append("url=rtsp://127.0.0.1:").append(port()).append(LIVE_PATH).append("/trackID=").append(t.number)
                        .append(";seq=").append(t.seq & 0xFFFF).append(";rtptime=").append(t.timestamp & 0xFFFFFFFFL);
                sep = ",";
            }
            return s.append("\r\n").toString();
        }

        private void respond(int code, String reason, String cseq, String headers, String body) throws IOException {
            byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            String head = "RTSP/1.0 " + code + " " + reason + "\r\n"
                    + "CSeq: " + cseq + "\r\n"
                    + "Server: GateDeviceServer stand-in\r\n"
                    + headers
                    + (body != null ? "Content-Length: " + b.length + "\r\n" : "")
                    + "\r\n";
            synchronized (out) {
                out.write(head.getBytes(StandardCharsets.UTF_8));
                out.write(b);
                out.flush();
            }
        }

        // -------------------------------------------------------------- play

        private synchronized void startStreaming() {
            if (streamer != null) {
                return;
            }
            streamer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "gate-device-stream");
                t.setDaemon(true);
                return t;
            });
            final int[] tick = {0};
            streamer.scheduleAtFixedRate(() -> {
                try {
                    sendTick(tick[0]++);
                } catch (IOException e) {
                    close();
                }
            }, 0, TICK_MS, TimeUnit.MILLISECONDS);
        }

        private synchronized void stopStreaming() {
            if (streamer != null) {
                streamer.shutdownNow();
                streamer = null;
            }
        }

        private void sendTick(int tick) throws IOException {
            List<Track> current;
            synchronized (this) {
                current = new ArrayList<>(tracks.values());
            }
            for (Track t : current) {
                if (t.number == 2) {
                    byte[] payload = ToneSource.pcmu(tick, AUDIO_SAMPLES_PER_TICK);
                    sendRtp(t, rtp(t, AUDIO_PAYLOAD_TYPE, tick == 0, payload, 0, payload.length));
                    t.timestamp += AUDIO_SAMPLES_PER_TICK;
                } else if (t.number == 1 && tick % (1000 / FPS / TICK_MS) == 0) {
                    sendVideoFrame(t, tick / (1000 / FPS / TICK_MS));
                    t.timestamp += 90000 / FPS;
                    videoFrames.incrementAndGet();
                }
            }
        }

        private void sendVideoFrame(Track t, int frame) throws IOException {
            byte[] sps = TestPicture.sps();
            byte[] pps = TestPicture.pps();
            ByteArrayOutputStream stap = new ByteArrayOutputStream();
            stap.write(0x78);                                       // STAP-A, NRI 3
            stap.write(sps.length >> 8);
            stap.write(sps.length);
            stap.write(sps, 0, sps.length);
            stap.write(pps.length >> 8);
            stap.write(pps.length);
            stap.write(pps, 0, pps.length);
            byte[] s = stap.toByteArray();
            sendRtp(t, rtp(t, VIDEO_PAYLOAD_TYPE, false, s, 0, s.length));

            byte[] idr = TestPicture.idr(frame);
            int pos = 1;                                            // FU-A carries the NAL after its header
            while (pos < idr.length) {
                int n = Math.min(MAX_RTP_PAYLOAD - 2, idr.length - pos);
                boolean start = pos == 1;
                boolean end = pos + n == idr.length;
                byte[] fu = new byte[n + 2];
                fu[0] = (byte) ((idr[0] & 0xE0) | 28);
                fu[1] = (byte) ((start ? 0x80 : 0) | (end ? 0x40 : 0) | (idr[0] & 0x1F));
                System.arraycopy(idr, pos, fu, 2, n);
                sendRtp(t, rtp(t, VIDEO_PAYLOAD_TYPE, end, fu, 0, fu.length));
                pos += n;
            }
        }

        private byte[] rtp(Track t, int pt, boolean marker, byte[] payload, int off, int len) {
            byte[] p = new byte[12 + len];
            p[0] = (byte) 0x80;
            p[1] = (byte) ((marker ? 0x80 : 0) | pt);
            p[2] = (byte) (t.seq >> 8);
            p[3] = (byte) t.seq;
            p[4] = (byte) (t.timestamp >> 24);
            p[5] = (byte) (t.timestamp >> 16);
            p[6] = (byte) (t.timestamp >> 8);
            p[7] = (byte) t.timestamp;
            p[8] = (byte) (t.ssrc >> 24);
            p[9] = (byte) (t.ssrc >> 16);
            p[10] = (byte) (t.ssrc >> 8);
            p[11] = (byte) t.ssrc;
            System.arraycopy(payload, off, p, 12, len);
            t.seq = (t.seq + 1) & 0xFFFF;
            return p;
        }

        private void sendRtp(Track t, byte[] packet) throws IOException {
            if (t.interleaved) {
                byte[] frame = new byte[4 + packet.length];
                frame[0] = '$';
                frame[1] = (byte) t.rtpChannel;
                frame[2] = (byte) (packet.length >> 8);
                frame[3] = (byte) packet.length;
                System.arraycopy(packet, 0, frame, 4, packet.length);
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
                rtpSent.incrementAndGet();
            } else if (sendUdpMedia && t.rtpSocket != null && !t.rtpSocket.isClosed()) {
                try {
                    t.rtpSocket.send(new DatagramPacket(packet, packet.length, LOOPBACK, t.clientRtpPort));
                    rtpSent.incrementAndGet();
                } catch (SocketException e) {
                    // socket closed by TEARDOWN meanwhile
                }
            }
        }

        // -------------------------------------------------------------- record

        private void startRecordReceiver(DatagramSocket socket) {
            Thread t = new Thread(() -> {
                byte[] buf = new byte[65536];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                while (!socket.isClosed()) {
                    try {
                        socket.receive(p);
                    } catch (IOException e) {
                        return;
                    }
                    int len = p.getLength();
                    if (len >= 12 && (buf[0] & 0xC0) == 0x80) {
                        int header = 12 + 4 * (buf[0] & 0x0F);
                        audioPackets.incrementAndGet();
                        audioBytes.addAndGet(Math.max(0, len - header));
                    }
                }
            }, "gate-device-record");
            t.setDaemon(true);
            t.start();
        }

        private void closeRecord() {
            closeQuietly(recordRtp);
            closeQuietly(recordRtcp);
            recordRtp = null;
            recordRtcp = null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private String sdp() {
        Base64.Encoder b64 = Base64.getEncoder();
        String sprop = b64.encodeToString(TestPicture.sps()) + "," + b64.encodeToString(TestPicture.pps());
        return "v=0\r\n"
                + "o=- " + (random.nextInt() & 0x7FFFFFFF) + " 1 IN IP4 127.0.0.1\r\n"
                + "s=Gate device stand-in\r\n"
                + "c=IN IP4 127.0.0.1\r\n"
                + "t=0 0\r\n"
                + "a=sendonly\r\n"
                + "m=video 0 RTP/AVP " + VIDEO_PAYLOAD_TYPE + "\r\n"
                + "a=rtpmap:" + VIDEO_PAYLOAD_TYPE + " H264/90000\r\n"
                + "a=fmtp:" + VIDEO_PAYLOAD_TYPE + " packetization-mode=1;profile-level-id=42C01E;sprop-parameter-sets=" + sprop + "\r\n"
                + "a=framesize:" + VIDEO_PAYLOAD_TYPE + " " + WIDTH + "-" + HEIGHT + "\r\n"
                + "a=framerate:" + FPS + "\r\n"
                + "a=control:trackID=1\r\n"
                + "m=audio 0 RTP/AVP " + AUDIO_PAYLOAD_TYPE + "\r\n"
                + "a=rtpmap:" + AUDIO_PAYLOAD_TYPE + " PCMU/8000\r\n"
                + "a=control:trackID=2\r\n";
    }

    private static boolean isLive(String path) {
        return path.equals(LIVE_PATH) || path.equals(LIVE_PATH + "/");
    }

    private static boolean isAudio(String path) {
        return path.equals(AUDIO_PATH) || path.startsWith(AUDIO_PATH + "/");
    }

    /** "rtsp://host:port/live/trackID=1" gives "/live/trackID=1". */
    private static String pathOf(String url) {
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int slash = url.indexOf('/', scheme + 3);
        return slash < 0 ? "/" : url.substring(slash);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static InetAddress loopback() {
        try {
            return InetAddress.getByAddress("127.0.0.1", new byte[]{127, 0, 0, 1});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** G.711 mu-law 440 Hz tone at 8000 Hz. */
    private static final class ToneSource {
        static byte[] pcmu(int tick, int samples) {
            byte[] out = new byte[samples];
            for (int i = 0; i < samples; i++) {
                long n = (long) tick * samples + i;
                out[i] = linearToMuLaw((int) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000.0)));
            }
            return out;
        }

        static byte linearToMuLaw(int s) {
            int sign = 0;
            if (s < 0) {
                sign = 0x80;
                s = -s;
            }
            s = Math.min(s, 32635) + 0x84;
            int exp = 7;
            for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) {
                exp--;
            }
            int mant = (s >> (exp + 3)) & 0x0F;
            return (byte) ~(sign | (exp << 4) | mant);
        }
    }

    /**
     * A tiny but valid H.264 Baseline stream: 64x48 (4x3 macroblocks), every frame an IDR slice of
     * I_PCM macroblocks holding moving colour bars. NAL units come with their header byte and
     * emulation-prevention bytes, without start codes.
     */
    static final class TestPicture {
        private static final int[][] BARS = {   // Y, Cb, Cr (BT.601): white, yellow, cyan, green, magenta, red, blue, black
                {235, 128, 128}, {210, 16, 146}, {170, 166, 16}, {145, 54, 34},
                {106, 202, 222}, {81, 90, 240}, {41, 240, 110}, {16, 128, 128}};
        private static final int MBS_W = WIDTH / 16, MBS_H = HEIGHT / 16;

        static byte[] sps() {
            Bits b = new Bits();
            b.u(8, 66);          // profile_idc: Baseline
            b.u(8, 0xC0);        // constraint_set0 and set1
            b.u(8, 30);          // level_idc 3.0
            b.ue(0);             // seq_parameter_set_id
            b.ue(0);             // log2_max_frame_num_minus4
            b.ue(2);             // pic_order_cnt_type
            b.ue(0);             // max_num_ref_frames
            b.u(1, 0);           // gaps_in_frame_num_value_allowed_flag
            b.ue(MBS_W - 1);     // pic_width_in_mbs_minus1
            b.ue(MBS_H - 1);     // pic_height_in_map_units_minus1
            b.u(1, 1);           // frame_mbs_only_flag
            b.u(1, 1);           // direct_8x8_inference_flag
            b.u(1, 0);           // frame_cropping_flag
            b.u(1, 0);           // vui_parameters_present_flag
            b.trailing();
            return nal(3, 7, b.bytes());
        }

        static byte[] pps() {
            Bits b = new Bits();
            b.ue(0);             // pic_parameter_set_id
            b.ue(0);             // seq_parameter_set_id
            b.u(1, 0);           // entropy_coding_mode_flag: CAVLC
            b.u(1, 0);           // bottom_field_pic_order_in_frame_present_flag
            b.ue(0);             // num_slice_groups_minus1
            b.ue(0);             // num_ref_idx_l0_default_active_minus1
            b.ue(0);             // num_ref_idx_l1_default_active_minus1
            b.u(1, 0);           // weighted_pred_flag
            b.u(2, 0);           // weighted_bipred_idc
            b.se(0);             // pic_init_qp_minus26
            b.se(0);             // pic_init_qs_minus26
            b.se(0);             // chroma_qp_index_offset
            b.u(1, 0);           // deblocking_filter_control_present_flag
            b.u(1, 0);           // constrained_intra_pred_flag
            b.u(1, 0);           // redundant_pic_cnt_present_flag
            b.trailing();
            return nal(3, 8, b.bytes());
        }

        static byte[] idr(int frame) {
            Bits b = new Bits();
            b.ue(0);             // first_mb_in_slice
            b.ue(7);             // slice_type: I (all slices)
            b.ue(0);             // pic_parameter_set_id
            b.u(4, 0);           // frame_num
            b.ue(frame & 1);     // idr_pic_id: differs between consecutive IDRs
            b.u(1, 0);           // no_output_of_prior_pics_flag
            b.u(1, 0);           // long_term_reference_flag
            b.se(0);             // slice_qp_delta
            for (int my = 0; my < MBS_H; my++) {
                for (int mx = 0; mx < MBS_W; mx++) {
                    b.ue(25);    // mb_type: I_PCM
                    b.align();   // pcm_alignment_zero_bits
                    for (int y = 0; y < 16; y++) {
                        for (int x = 0; x < 16; x++) {
                            b.u(8, bar(mx * 16 + x, frame)[0]);
                        }
                    }
                    for (int c = 1; c <= 2; c++) {
                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 8; x++) {
                                b.u(8, bar(mx * 16 + 2 * x, frame)[c]);
                            }
                        }
                    }
                }
            }
            b.trailing();
            return nal(3, 5, b.bytes());
        }

        private static int[] bar(int x, int frame) {
            return BARS[((x + frame * 2) / 8) % BARS.length];
        }

        private static byte[] nal(int refIdc, int type, byte[] rbsp) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write((refIdc << 5) | type);
            int zeros = 0;
            for (byte v : rbsp) {
                int u = v & 0xFF;
                if (zeros >= 2 && u <= 3) {
                    out.write(3);   // emulation_prevention_three_byte
                    zeros = 0;
                }
                out.write(u);
                zeros = u == 0 ? zeros + 1 : 0;
            }
            return out.toByteArray();
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((value >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            u(len - 1, 0);
            u(len, v);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (n != 0) {
                u(1, 0);
            }
        }

        void trailing() {
            u(1, 1);
            align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
