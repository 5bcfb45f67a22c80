/*
 * Stand-in for the garnolix diagnostics SDK's backend (outside code that can't be had): a small,
 * working server set on loopback. HTTP (com.sun.net.httpserver + Gson) answers the SDK's HttpApi:
 * /config, /create-client, /analysis, /analysis/handle-bulk, /user-event, /user-property,
 * /generate-username, /wifi-password-details, /user-photo, /track-client-exception, /server-list,
 * every call checked against its X-RT-API-KEY, plus /netcheck for the connectivity check. A TCP
 * session server speaks the SDK's framed RPC (client.session.Session) for identify, finish-analysis
 * and the port tests, for which it opens TCP and UDP echo ports on loopback. A UDP DNS server
 * (dnsjava) answers every A query with 127.0.0.1 and PTR queries with "localhost".
 * The scan config it serves points every probe at those loopback services. Point the SDK at it
 * with the settings {@link #settings()} lists (Java system properties). Getters return what it
 * received, for tests.
 */
package co.normelia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

public final class GarnoLixBackend {
    private static final Gson GSON = new Gson();
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /** How long the session server takes to confirm a client's hello, as over a network. */
    private static final long HELLO_ROUND_TRIP_MILLIS = 200;

    private final String apiKey;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "garnolix-backend");
        thread.setDaemon(true);
        return thread;
    });
    private final List<AutoCloseable> closeables = new CopyOnWriteArrayList<>();
    private final List<JsonObject> commands = new CopyOnWriteArrayList<>(); // {analysisId, command, body}
    private final List<JsonObject> analyses = new CopyOnWriteArrayList<>();
    private final List<JsonObject> userEvents = new CopyOnWriteArrayList<>();
    private final List<JsonObject> userProperties = new CopyOnWriteArrayList<>();
    private final List<JsonObject> wifiPasswordDetails = new CopyOnWriteArrayList<>();
    private final List<String> clients = new CopyOnWriteArrayList<>();
    private final List<JsonArray> rpcCalls = new CopyOnWriteArrayList<>();
    private final List<String> dnsQuestions = new CopyOnWriteArrayList<>();
    private final JsonObject config = new JsonObject();
    private volatile boolean running;

    private HttpServer http;
    private ServerSocket sessionServer;
    private DatagramSocket dns;
    private ServerSocket tcpTestPort;
    private DatagramSocket udpTestPort;

    public GarnoLixBackend(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Binds everything on 127.0.0.1, on free ports. */
    public synchronized GarnoLixBackend start() throws IOException {
        running = true;
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handleHttp);
        http.start();
        sessionServer = new ServerSocket(0, 50, LOOPBACK);
        dns = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
        tcpTestPort = new ServerSocket(0, 50, LOOPBACK);
        udpTestPort = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
        closeables.addAll(List.of(sessionServer, dns, tcpTestPort, udpTestPort));
        pool.execute(() -> accept(sessionServer, this::session));
        pool.execute(() -> accept(tcpTestPort, this::tcpEcho));
        pool.execute(this::dnsLoop);
        pool.execute(this::udpEchoLoop);
        buildConfig();
        return this;
    }

    public synchronized void stop() {
        running = false;
        if (http != null) {
            http.stop(0);
        }
        for (AutoCloseable closeable : closeables) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing anyway
            }
        }
        pool.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int dnsPort() {
        return dns.getLocalPort();
    }

    public int tcpTestPort() {
        return tcpTestPort.getLocalPort();
    }

    public int udpTestPort() {
        return udpTestPort.getLocalPort();
    }

    /** The settings (system properties) that route the SDK here and its probes to loopback. */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("garnolix.api.url", baseUrl());
        settings.put("garnolix.dns.port", String.valueOf(dnsPort()));
        settings.put("garnolix.dns.server", "127.0.0.1");
        settings.put("garnolix.gateway", "127.0.0.1");
        settings.put("garnolix.ssdp.address", "127.0.0.1:1900");
        settings.put("garnolix.mdns.address", "127.0.0.1:5353");
        return settings;
    }

    /** Lets a test change the scan config served by /config. */
    public void configure(Consumer<JsonObject> change) {
        synchronized (config) {
            change.accept(config);
        }
    }

    public List<JsonObject> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    public List<String> getCommandNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject command : commands) {
            names.add(command.get("command").getAsString());
        }
        return names;
    }

    public List<JsonObject> getAnalyses() {
        return Collections.unmodifiableList(analyses);
    }

    public List<JsonObject> getUserEvents() {
        return Collections.unmodifiableList(userEvents);
    }

    public List<JsonObject> getUserProperties() {
        return Collections.unmodifiableList(userProperties);
    }

    public List<JsonObject> getWifiPasswordDetails() {
        return Collections.unmodifiableList(wifiPasswordDetails);
    }

    public List<String> getClients() {
        return Collections.unmodifiableList(clients);
    }

    public List<JsonArray> getRpcCalls() {
        return Collections.unmodifiableList(rpcCalls);
    }

    public List<String> getDnsQuestions() {
        return Collections.unmodifiableList(dnsQuestions);
    }

    private void buildConfig() {
        JsonObject check = new JsonObject();
        check.addProperty("location", "backend");
        check.addProperty("url", baseUrl() + "/netcheck");
        config.add("connectivityChecks", array(check));
        config.addProperty("connectivityCheckTimeoutMillis", 2000);
        config.addProperty("connectivityCheckRetries", 0);
        JsonObject lookup = new JsonObject();
        lookup.addProperty("hostname", "router.garnolix.test");
        lookup.addProperty("customServer", "127.0.0.1");
        config.add("dnsLookupList", array(lookup));
        config.addProperty("dnsServer", "127.0.0.1");
        config.addProperty("dnsURLToResolve", "netcheck.garnolix.test");
        config.addProperty("dnsExpectedResult", "127.0.0.1");
        config.addProperty("hostname", "127.0.0.1");
        config.add("pingBlasterTaskHostnameListNew", array("127.0.0.1", "::1"));
        config.addProperty("pingBlasterTaskMinPings", 3);
        config.addProperty("pingBlasterTaskMaxPings", 5);
        config.addProperty("pingBlasterTaskMaxMillis", 2000);
        config.addProperty("pingBlasterTaskTimeoutSeconds", 1);
        config.addProperty("pingBlasterTaskDelayMillis", 10);
        config.add("tracerouteList", array("127.0.0.1"));
        config.addProperty("tracerouteCount", 1);
        config.addProperty("tracerouteTaskMaxHops", 3);
        config.addProperty("tracerouteTaskTimeoutMillisV2", 3000);
        config.add("tcpPortsToCheck", array(tcpTestPort()));
        config.add("udpPortsToCheck", array(udpTestPort()));
        config.addProperty("tcpPortCheckTaskMaxTimeMillis", 10000);
        config.addProperty("udpPortCheckTaskMaxTimeMillis", 10000);
        config.addProperty("wifiInformationTaskTimeoutMillis", 1500);
        config.addProperty("wifiInformationTaskScanDelayMillis", 500);
        config.addProperty("localDevicePingBlasterTaskMaxMillis", 2000);
        config.addProperty("localDevicePingBlasterTaskMinPings", 3);
        config.addProperty("localDevicePingBlasterTaskMaxPings", 5);
        config.addProperty("localDevicePingBlasterTaskTimeoutSeconds", 1);
        config.addProperty("localDevicePingBlasterTaskDelayMillis", 10);
        config.addProperty("hnapTimeoutMillis", 3000);
        config.addProperty("hnapHttpTimeoutMillis", 1000);
        config.add("hnapMethods", array("GetDeviceSettings"));
        config.addProperty("maxScanTimeMillis", 60000);
        // Off: the speed test needs speedtest servers; the LAN-wide scans and the multicast and
        // broadcast discoveries reach the whole network.
        for (String off : new String[]{"speedTestEnabled", "ssdpEnabled", "nsdEnabled", "broadcastDiscoveryEnabled",
                "arpDiscoveryEnabled", "arpHostnameQueryEnabled3", "httpDeviceDiscoveryEnabled", "wanSoapTaskEnabled"}) {
            config.addProperty(off, false);
        }
        JsonObject quick = new JsonObject();
        quick.addProperty("tracerouteEnabled", false);
        quick.addProperty("tcpPortCheckEnabled", false);
        quick.addProperty("udpPortCheckEnabled", false);
        config.add("quickScanConfig", quick);
    }

    private static JsonArray array(Object... items) {
        JsonArray array = new JsonArray();
        for (Object item : items) {
            array.add(GSON.toJsonTree(item));
        }
        return array;
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private void handleHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String key = exchange.getRequestHeaders().getFirst("X-RT-API-KEY");
            boolean keyOk = apiKey.equals(key);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (path.equals("/netcheck")) {
                send(exchange, 200, "text/plain", "netcheck ok");
                return;
            }
            if (path.equals("/config")) {
                JsonObject reply = new JsonObject();
                synchronized (config) {
                    reply.add("config", config.deepCopy());
                }
                json(exchange, 200, reply);
                return;
            }
            if (path.equals("/create-client")) {
                // A key the backend does not know answers success:false.
                if (keyOk) {
                    clients.add(JsonParser.parseString(body).getAsJsonObject().get("clientId").getAsString());
                }
                json(exchange, 200, success(keyOk));
                return;
            }
            if (!keyOk) {
                json(exchange, 401, success(false));
                return;
            }
            switch (path) {
                case "/analysis": {
                    JsonObject analysis = JsonParser.parseString(body).getAsJsonObject();
                    String id = UUID.randomUUID().toString();
                    analysis.addProperty("analysisId", id);
                    analysis.addProperty("clientId", exchange.getRequestHeaders().getFirst("X-RT-CLIENT-ID"));
                    analyses.add(analysis);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("analysisId", id);
                    json(exchange, 200, reply);
                    return;
                }
                case "/analysis/handle-bulk": {
                    String analysisId = exchange.getRequestHeaders().getFirst("X-RT-ANALYSIS-ID");
                    for (JsonElement element : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("commandList")) {
                        JsonObject command = element.getAsJsonObject().deepCopy();
                        command.addProperty("analysisId", analysisId);
                        commands.add(command);
                    }
                    json(exchange, 200, success(true));
                    return;
                }
                case "/user-event":
                    userEvents.add(JsonParser.parseString(body).getAsJsonObject());
                    json(exchange, 200, success(true));
                    return;
                case "/user-property":
                    userProperties.add(JsonParser.parseString(body).getAsJsonObject());
                    json(exchange, 200, success(true));
                    return;
                case "/wifi-password-details":
                    wifiPasswordDetails.add(JsonParser.parseString(body).getAsJsonObject());
                    json(exchange, 200, success(true));
                    return;
                case "/user-photo":
                case "/track-client-exception":
                case "/network-info":
                case "/check-connected":
                case "/check-host":
                case "/check-arp-cache":
                case "/scan-hosts":
                    json(exchange, 200, success(true));
                    return;
                case "/generate-username": {
                    String query = exchange.getRequestURI().getRawQuery();
                    String clientId = query == null ? "" : URLDecoder.decode(query.replaceFirst("^.*clientId=([^&]*).*$", "$1"), "UTF-8");
                    JsonObject reply = new JsonObject();
                    reply.addProperty("username", username(clientId));
                    json(exchange, 200, reply);
                    return;
                }
                case "/server-list": {
                    JsonObject server = new JsonObject();
                    server.addProperty("ip", "127.0.0.1");
                    server.addProperty("port", sessionServer.getLocalPort());
                    server.addProperty("isSecure", false);
                    JsonObject reply = new JsonObject();
                    reply.add("serverList", array(server));
                    json(exchange, 200, reply);
                    return;
                }
                default:
                    json(exchange, 404, success(false));
            }
        } catch (RuntimeException e) {
            json(exchange, 400, success(false));
        } finally {
            exchange.close();
        }
    }

    /** A stable name made from the client id: an adjective, an animal and four digits. */
    static String username(String clientId) {
        String[] adjectives = {"brave", "calm", "eager", "gentle", "happy", "lucky", "quick", "witty"};
        String[] animals = {"otter", "heron", "lynx", "badger", "falcon", "panda", "koala", "fox"};
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(clientId.getBytes(StandardCharsets.UTF_8));
            int number = ((hash[2] & 0xff) << 8 | (hash[3] & 0xff)) % 10000;
            return adjectives[(hash[0] & 0xff) % adjectives.length] + "-" + animals[(hash[1] & 0xff) % animals.length]
                    + "-" + String.format("%04d", number);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject success(boolean success) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        return reply;
    }

    private static void json(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(reply));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    // ---- session server: frames of [type][id][length][payload]; id 2 carries RPC arrays --------

    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Connection connection) {
        while (running) {
            try {
                Socket socket = server.accept();
                closeables.add(socket);
                pool.execute(() -> {
                    try (Socket s = socket) {
                        connection.serve(s);
                    } catch (IOException ignored) {
                        // the peer went away
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        while (running) {
            in.readInt(); // type
            int id = in.readInt();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (id == 1) {
                // The client's hello (its 16-byte id): the session is up. A remote server answers
                // a network round trip later; GarnoLixClient registers its handler for this answer
                // only after open(), so an answer on loopback at once could come before it.
                try {
                    Thread.sleep(HELLO_ROUND_TRIP_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                sendRpc(out, array("connection-success"));
            } else if (id == 2) {
                JsonArray call = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonArray();
                rpcCalls.add(call);
                JsonArray reply = answer(call);
                if (reply != null) {
                    sendRpc(out, reply);
                }
            }
        }
    }

    private static synchronized void sendRpc(DataOutputStream out, JsonArray message) throws IOException {
        byte[] payload = GSON.toJson(message).getBytes(StandardCharsets.UTF_8);
        out.writeInt(1);
        out.writeInt(2);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /** The reply to an RPC call that carries a "cb:::id" callback, else null. */
    private JsonArray answer(JsonArray call) {
        String method = call.get(0).getAsString();
        JsonElement last = call.get(call.size() - 1);
        if (call.size() < 2 || !last.isJsonPrimitive() || !last.getAsString().startsWith("cb:::")) {
            return null;
        }
        JsonArray reply = new JsonArray();
        reply.add(last.getAsString());
        switch (method) {
            case "init":
                reply.add(true);
                break;
            case "open-tcp-port-for-test":
            case "open-udp-port-for-test": {
                // The test ports are open already; only the ones the served config names are known.
                int port = call.get(1).getAsInt();
                boolean known = method.contains("tcp") ? port == tcpTestPort() : port == udpTestPort();
                if (known) {
                    reply.add(JsonNull.INSTANCE);
                    reply.add("127.0.0.1");
                } else {
                    reply.add("unknown port " + port);
                }
                break;
            }
            case "get-udp-host-and-port-for-session-test":
                reply.add(JsonNull.INSTANCE);
                reply.add("127.0.0.1");
                reply.add(udpTestPort());
                break;
            case "identify": {
                // Known when the address is on this machine and something listens on the port.
                JsonObject target = call.get(2).getAsJsonObject();
                reply.add(isListening(target.get("ip").getAsString(), target.get("port").getAsInt()));
                break;
            }
            default:
                reply.add(JsonNull.INSTANCE);
        }
        return reply;
    }

    private static boolean isListening(String ip, int port) {
        try {
            if (!InetAddress.getByName(ip).isLoopbackAddress()) {
                return false;
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, port), 1000);
                return true;
            }
        } catch (IOException e) {
            return false;
        }
    }

    // ---- test ports and DNS -------------------------------------------------------------------

    private void tcpEcho(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    /** Echoes each datagram, after the "delay" (seconds) that a JSON probe asks for. */
    private void udpEchoLoop() {
        byte[] buffer = new byte[1500];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udpTestPort.receive(packet);
                byte[] data = java.util.Arrays.copyOf(packet.getData(), packet.getLength());
                int delay = 0;
                try {
                    JsonObject probe = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
                    delay = probe.has("delay") ? probe.get("delay").getAsInt() : 0;
                } catch (RuntimeException notJson) {
                    delay = 0;
                }
                final int wait = Math.min(delay, 30);
                final InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
                pool.execute(() -> {
                    try {
                        Thread.sleep(wait * 1000L);
                        udpTestPort.send(new DatagramPacket(data, data.length, from));
                    } catch (IOException | InterruptedException ignored) {
                        // gone
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void dnsLoop() {
        byte[] buffer = new byte[512];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                dns.receive(packet);
                Message query = new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                Record question = query.getQuestion();
                Message reply = new Message(query.getHeader().getID());
                reply.getHeader().setFlag(Flags.QR);
                reply.getHeader().setFlag(Flags.RA);
                if (query.getHeader().getFlag(Flags.RD)) {
                    reply.getHeader().setFlag(Flags.RD);
                }
                if (question != null) {
                    dnsQuestions.add(question.getName() + " " + Type.string(question.getType()));
                    reply.addRecord(question, Section.QUESTION);
                    Name name = question.getName();
                    if (question.getType() == Type.A) {
                        reply.addRecord(new ARecord(name, DClass.IN, 60, LOOPBACK), Section.ANSWER);
                    } else if (question.getType() == Type.PTR) {
                        reply.addRecord(new PTRRecord(name, DClass.IN, 60, Name.fromString("localhost.")), Section.ANSWER);
                    }
                    reply.getHeader().setRcode(Rcode.NOERROR);
                }
                byte[] wire = reply.toWire();
                dns.send(new DatagramPacket(wire, wire.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }
}
