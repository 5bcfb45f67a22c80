package com.garnolix.androidsdk.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garnolix.androidsdk.GarnoLixApi;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.connection.ConnectionManager;
import com.garnolix.androidsdk.http.HttpApi;
import com.garnolix.androidsdk.client.session.Session;
import com.garnolix.androidsdk.session.command.RpcCommand;
import com.garnolix.androidsdk.session.command.TunnelCommand;
import com.garnolix.androidsdk.helpers.ExceptionReporter;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client side of a relayed session: picks a server from the fetched list, opens a Session, sends
 * "init" after "connection-success", then bridges tunnel traffic to local connections made by the
 * ConnectionManager.
 */
public class GarnoLixClient
        implements ConnectionManager.ManagerListener, Session.SessionListener, TunnelCommand.TunnelListener{
    private ConnectionManager router;
    protected Session session;

    public interface DisconnectListener {
        void onDisconnected();
    }

    private Set<DisconnectListener> disconnectListeners = new HashSet<>(); 

    private enum ConnectionState {
        DISCONNECTED,
        CONNECTING_SERVER_LIST,
        CONNECTING_SESSION,
        CONNECTED
    }

    private Set<GarnoLixCallback<Boolean>> pendingCallbacks;

    private final Context context;
    private final PreferenceStore config;
    private final String apiKey;
    protected final UUID clientId;
    protected HttpApi httpApi;
    private final String clientType;

    private JSONObject initParams = new JSONObject();

    private ServerEntry currentServer;
    private boolean initialized = false;
    private ConnectionState state = ConnectionState.DISCONNECTED;

    public GarnoLixClient(Context context, PreferenceStore config, HttpApi httpApi, String apiKey, UUID clientId, String clientType) {
        this.context = context;
        this.config = config;
        this.apiKey = apiKey;
        this.clientId = clientId;
        this.clientType = clientType;
        this.httpApi = httpApi;

        this.router = new ConnectionManager();
        this.router.setListener(this);

        ExceptionReporter reporter = ExceptionReporter.getInstance();
        reporter.setHttpApi(httpApi);
        reporter.setClientId(clientId);

        // Build the init params
        String appVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            initParams.put("apiKey", apiKey);
            // Sent to the server with every "init"; keep this in step with the SDK release.
            initParams.put("clientVersion", GarnoLixApi.SDK_VERSION);
            initParams.put("client", clientType);
            initParams.put("appId", context.getPackageName());
            // appVersion is left out entirely when the package lookup fails, rather than sent as
            // null.
            if (appVersion != null) {
            initParams.put("appVersion", appVersion);
            }
            initParams.put("osVersion", Build.VERSION.RELEASE);
            JSONObject deviceType = new JSONObject();
            deviceType.put("brand", Build.BRAND);
            deviceType.put("manufacturer", Build.MANUFACTURER);
            deviceType.put("product", Build.PRODUCT);
            deviceType.put("model", Build.MODEL);
            initParams.put("deviceType", deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addDisconnectListener(DisconnectListener listener) {
        disconnectListeners.add(listener);
    }

    public void removeDisconnectListener(DisconnectListener listener) {
        disconnectListeners.remove(listener);
    }

    /**
     * The "connection-success" handler is registered after open(), so it is in place before the
     * server's handshake is handled only if open() does not finish that handshake synchronously.
     */
    protected synchronized void connectToServer(final ServerEntry server) {
        state = ConnectionState.CONNECTING_SESSION;
        session = new Session(clientId);
        session.addListener(this);
        session.open(server);
        session.rpc.register("connection-success", new RpcCommand.RpcHandler() {
            @Override
            public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback) {
                // The tunnel listener is set only once the server confirms the connection, so
                // tunnel callbacks reach this client only after that point.
                session.tunnel.setListener(GarnoLixClient.this);
                List<Object> initArgs = new ArrayList<>();
                initArgs.add(initParams);
                session.rpc.callWithCallback("init", initArgs, new GarnoLixCallback<List<Object>>() {
                        @Override
                        public void onResponse(List<Object> result) {
                            synchronized(GarnoLixClient.this) {
                                // currentServer and CONNECTED are set only after the server
                                // answers "init", so a session that opened but was never
                                // initialised is still reported as connecting.
                                currentServer = server;
                                state = ConnectionState.CONNECTED;
                                for (GarnoLixCallback callback : pendingCallbacks) {
                                    callback.onResponse(true);
                                }
                                // Clearing the set marks the pending callers as answered; a later
                                // connect() builds a new set.
                                pendingCallbacks = null;
                            }
                        }
                });
            }
        });
    }

    /**
     * Lets callers add or replace boolean fields sent in the "init" request; a change takes effect
     * only on the next connect.
     */
    public void putParam(String key, boolean value) {
        try {
            if (initParams.has(key)) {
                initParams.remove(key);
            }
            initParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a local connection close to the remote end over the tunnel; ignored while there is
     * no session.
     */
    @Override
    public void onClosed(UUID connId) {
        if (session != null) {
            session.tunnel.sendClose(connId);
        }
    }

    @Override
    public void onData2(UUID connId, byte[] data) {
        if (session != null) {
            session.tunnel.sendData(connId, data);
        }
    }

    /**
     * Close request from the tunnel side; the matching local connection is closed.
     */
    @Override
    public void onClose(UUID connId) {
        router.close(connId);
    }

    @Override
    public void onError(UUID connId, Exception e) {
        ExceptionReporter.getInstance().report(e);
    }

    @Override
    public void onConnect(UUID connId, String host, int port) {
        router.connect(connId, host, port);
    }

    @Override
    public void onData(UUID connId, byte[] data) {
        router.send(connId, data);
    }

    /**
     * Callers arriving while a connect is in progress are queued in pendingCallbacks and all
     * answered once, with true on "init" success or false on failure; an already connected session
     * answers true at once.
     */
    public void connect(final GarnoLixCallback<Boolean> callback) {
        synchronized (this) {
            if (session != null && state == ConnectionState.CONNECTED) {
                callback.onResponse(true);
                return;
            }

            // pendingCallbacks is non-null in both connecting states because it is created
            // together with the move to CONNECTING_SERVER_LIST below.
            if (state == ConnectionState.CONNECTING_SERVER_LIST || state == ConnectionState.CONNECTING_SESSION) {
                pendingCallbacks.add(callback);
                return;
            }
            state = ConnectionState.CONNECTING_SERVER_LIST;
            pendingCallbacks = new HashSet<>();
            pendingCallbacks.add(callback);
        }

        // The server list fetch runs outside the lock, so connect and disconnect can change state
        // while it is in flight.
        httpApi.fetchServerList(new GarnoLixCallback<List<ServerEntry>>() {
            @Override
            public void onResponse(List<ServerEntry> servers) {
                if (servers == null) {
                    Logger.error("Client", "Null server list");
                    Set<GarnoLixCallback<Boolean>> callbacks;
                    synchronized(GarnoLixClient.this) {
                        callbacks = pendingCallbacks;
                        state = ConnectionState.DISCONNECTED;
                        pendingCallbacks = null;
                        for (GarnoLixCallback c : callbacks) {
                            c.onResponse(false);
                        }
                    }
                    return;
                }

                // Only the first secure and first insecure entries are kept; a secure server is
                // always preferred, and list order decides among servers of the same kind.
                ServerEntry firstSecure = null;
                ServerEntry firstInsecure = null;
                for (ServerEntry server : servers) {
                    if (server.secure) {
                        if (firstSecure == null) {
                            firstSecure = server;
                        }
                    } else {
                        if (firstInsecure == null) {
                            firstInsecure = server;
                        }
                    }
                }

                if (firstSecure != null) {
                    Logger.error("GarnoLixApi","Connecting to secure server", firstSecure.toString());
                    connectToServer(firstSecure);
                } else if (firstInsecure != null) {
                    Logger.error("GarnoLixApi","Connecting to insecure server", firstInsecure.toString());
                    connectToServer(firstInsecure);
                } else {
                    Logger.error("GarnoLixApi", "No servers...");
                    synchronized(GarnoLixClient.this) {
                        state = ConnectionState.DISCONNECTED;
                        if (pendingCallbacks != null) {
                            for (GarnoLixCallback c : pendingCallbacks) {
                                c.onResponse(false);
                            }
                            pendingCallbacks = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns -1 when there is no session, so callers can tell "not connected" apart from zero
     * bytes.
     */
    public int getBufferedCount() {
        if (session != null) {
            return session.getBytesSent();
        } else {
            return -1;
        }
    }

    public int getPendingCount() {
        if (session != null) {
            return session.getBytesReceived();
        } else {
            return -1;
        }
    }

    /**
     * In CONNECTED and CONNECTING_SESSION, pending callers are answered through onClosed() after
     * session.close(); in CONNECTING_SERVER_LIST they are answered here.
     */
    public synchronized void disconnect() {
        currentServer = null;
        switch (state) {
            case CONNECTED:
            case CONNECTING_SESSION:
                session.close();
                break;
            case CONNECTING_SERVER_LIST:
                httpApi.cancelServerListRequest();
                for (GarnoLixCallback<Boolean> callback : pendingCallbacks) {
                    callback.onResponse(false);
                };
                break;
            case DISCONNECTED:
                if (pendingCallbacks != null) {
                    for (GarnoLixCallback<Boolean> callback : pendingCallbacks) {
                        callback.onResponse(false);
                    };
                }
                break;
        }
    }

    /**
     * Session closed: callers still waiting on CONNECTING_SESSION get false, then every disconnect
     * listener is told.
     */
    @Override
    public void onClosed() {
        Logger.error("Client", "onDisconnected");
        if (state == ConnectionState.CONNECTING_SESSION) {
            if (pendingCallbacks != null) {
                state = ConnectionState.DISCONNECTED;
                for (GarnoLixCallback<Boolean> callback : pendingCallbacks) {
                    callback.onResponse(false);
                }
                pendingCallbacks = null;
            }
        }
        state = ConnectionState.DISCONNECTED;
        currentServer = null;
        // The listeners are iterated over a copy so a listener can remove itself during the
        // callback without a concurrent-modification failure.
        Set<DisconnectListener> listenerCopy = new HashSet<>(disconnectListeners);
        for(DisconnectListener listener : listenerCopy) {
            listener.onDisconnected();
        }
    }
}
