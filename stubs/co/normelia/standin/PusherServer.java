/*
 * Stand-in for Pusher's hosted WebSocket service (outside code that can't be had here): a small,
 * working server on loopback that speaks the part of the Pusher protocol that
 * com.pusher:pusher-java-client:1.8.2 uses (protocol 5, plain ws, public channels).
 *
 * The client connects to ws://127.0.0.1:{port}/app/{key}?client=java-client&protocol=5&version=1.8.2
 * when configured with:
 *     new PusherOptions().setHost("127.0.0.1").setWsPort(server.port()).setEncrypted(false)
 *
 * Protocol handled: pusher:connection_established on open; pusher:subscribe ->
 * pusher_internal:subscription_succeeded; pusher:unsubscribe; pusher:ping -> pusher:pong.
 * Every "data" field sent to the client is a JSON-encoded string, as Pusher sends it.
 */
package co.normelia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class PusherServer implements EventPublisher {

    private final String appKey;              // null: any key is accepted
    private final int activityTimeoutSeconds; // advertised to the client in connection_established
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private Ws server;

    /** Accepts any app key. */
    public PusherServer() {
        this(null, 120);
    }

    /** Accepts only {@code appKey} (any key when null); others get pusher:error 4001 and a close. */
    public PusherServer(String appKey, int activityTimeoutSeconds) {
        this.appKey = appKey;
        this.activityTimeoutSeconds = activityTimeoutSeconds;
    }

    /** Binds a free port on 127.0.0.1 and returns once the server is listening. */
    public synchronized PusherServer start() {
        if (server != null) throw new IllegalStateException("already started");
        Ws ws = new Ws();
        ws.setReuseAddr(true);
        ws.start();
        try {
            if (!ws.started.await(10, TimeUnit.SECONDS) || ws.startError != null) {
                stopQuietly(ws);
                throw new IllegalStateException("Pusher stand-in did not start", ws.startError);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stopQuietly(ws);
            throw new IllegalStateException("interrupted while starting", e);
        }
        server = ws;
        return this;
    }

    public synchronized int port() {
        if (server == null) throw new IllegalStateException("not started");
        return server.getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            stopQuietly(server);
            server = null;
        }
        subscriptions.clear();
    }

    /** Sends {@code event} with {@code jsonData} (as a string field) to every subscriber of {@code channel}. */
    @Override
    public void publish(String channel, String event, String jsonData) {
        String frame = frame(event, channel, jsonData == null ? "{}" : jsonData);
        for (Map.Entry<WebSocket, Set<String>> e : subscriptions.entrySet()) {
            if (e.getValue().contains(channel) && e.getKey().isOpen()) {
                e.getKey().send(frame);
            }
        }
    }

    /** Number of open connections currently subscribed to {@code channel}. */
    public int subscriberCount(String channel) {
        int n = 0;
        for (Map.Entry<WebSocket, Set<String>> e : subscriptions.entrySet()) {
            if (e.getValue().contains(channel) && e.getKey().isOpen()) n++;
        }
        return n;
    }

    /** Waits until at least one connection has subscribed to {@code channel}; false on time-out. */
    public boolean awaitSubscriber(String channel, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (subscriberCount(channel) == 0) {
            if (System.currentTimeMillis() >= deadline) return false;
            Thread.sleep(10);
        }
        return true;
    }

    public int connectionCount() {
        return subscriptions.size();
    }

    private static String frame(String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) o.addProperty("channel", channel);
        o.addProperty("data", data);
        return o.toString();
    }

    private static void stopQuietly(Ws ws) {
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;

        Ws() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            // Resource descriptor: /app/{key}?client=java-client&protocol=5&version=1.8.2
            String path = handshake.getResourceDescriptor();
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            String key = path.startsWith("/app/") ? path.substring(5) : null;
            if (key == null || key.isEmpty() || (appKey != null && !appKey.equals(key))) {
                JsonObject err = new JsonObject();
                err.addProperty("message", "App key " + key + " not known to this stand-in");
                err.addProperty("code", 4001);
                conn.send(frame("pusher:error", null, err.toString()));
                conn.close(4001, "Unknown app key");
                return;
            }
            subscriptions.put(conn, ConcurrentHashMap.newKeySet());
            JsonObject est = new JsonObject();
            est.addProperty("socket_id", Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000L)
                    + "." + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1_000_000_000L));
            est.addProperty("activity_timeout", activityTimeoutSeconds);
            conn.send(frame("pusher:connection_established", null, est.toString()));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                handle(conn, JsonParser.parseString(message).getAsJsonObject());
            } catch (RuntimeException e) {
                // not a well-formed Pusher frame: ignore it, as a lenient server would
            }
        }

        private void handle(WebSocket conn, JsonObject msg) {
            String event = msg.has("event") ? msg.get("event").getAsString() : "";
            Set<String> subs = subscriptions.get(conn);
            switch (event) {
                case "pusher:ping":
                    conn.send(frame("pusher:pong", null, "{}"));
                    break;
                case "pusher:subscribe": {
                    String channel = channelOf(msg);
                    if (channel == null || subs == null) break;
                    subs.add(channel);
                    conn.send(frame("pusher_internal:subscription_succeeded", channel,
                            channel.startsWith("presence-")
                                    ? "{\"presence\":{\"ids\":[],\"hash\":{},\"count\":0}}" : "{}"));
                    break;
                }
                case "pusher:unsubscribe": {
                    String channel = channelOf(msg);
                    if (channel != null && subs != null) subs.remove(channel);
                    break;
                }
                default:
                    break; // client events and anything else: not needed by the app
            }
        }

        /** The client sends data as an object; tolerate a JSON-encoded string too. */
        private String channelOf(JsonObject msg) {
            JsonElement data = msg.get("data");
            if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
            if (data == null || !data.isJsonObject()) return null;
            JsonElement ch = data.getAsJsonObject().get("channel");
            return ch == null || ch.isJsonNull() ? null : ch.getAsString();
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            subscriptions.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null && started.getCount() > 0) { // failure to bind
                startError = ex;
                started.countDown();
            }
        }
    }
}
