package com.garnolix.androidsdk.connection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ConnectionManager implements TcpConnection.ConnectionListener {
    private final Map<UUID, TcpConnection> connections = new HashMap<>();
    private ManagerListener listener;

    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }

    public void close(UUID id) {
        if (connections.containsKey(id)) {
            connections.get(id).disconnect();
            connections.remove(id);
        }
    }

    public void connect(UUID id, String host, int port) {
        TcpConnection conn = new TcpConnection(id, this, host, port);
        connections.put(id, conn);
    }

    public void send(UUID id, byte[] data) {
        if (connections.containsKey(id)) {
            connections.get(id).send(data);
        }
    }

    @Override
    public void onClosed(TcpConnection conn) {
        if (listener != null) {
            listener.onClosed(conn.getId());
        }
    }

    @Override
    public void onError(TcpConnection conn, Exception ex) {
        if (listener != null) {
            listener.onError(conn.getId(), ex);
        }
    }

    @Override
    public void onData(TcpConnection conn, byte[] data) {
        if (listener != null) {
            listener.onData2(conn.getId(), data);
        }
    }

    public interface ManagerListener {
        void onError(UUID id, Exception ex);

        void onClosed(UUID id);

        void onData2(UUID id, byte[] data);
    }
}
