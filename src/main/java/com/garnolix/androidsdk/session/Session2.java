package com.garnolix.androidsdk.session;

import com.garnolix.androidsdk.client.ServerEntry;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.session.command.Command;
import com.garnolix.androidsdk.session.command.RpcCommand;
import com.garnolix.androidsdk.session.command.TunnelCommand;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Session2 implements Transport.TransportListener, Command.Sender {
    private Set<SessionListener> listeners = new HashSet<>();
    private final UUID id;
    private final byte[] idBytes;

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    public interface SessionListener {
        void onClosed();
    }

    public final RpcCommand rpc = new RpcCommand(this);
    public final TunnelCommand tunnel = new TunnelCommand(this);

    private Transport transport;

    public Session2(UUID id) {
        this.id = id;

        ByteBuffer b = ByteBuffer.wrap(new byte[16]);
        b.putLong(id.getMostSignificantBits());
        b.putLong(id.getLeastSignificantBits());
        idBytes = b.array();
    }

    public int getBytesSent() {
        if (transport != null) {
            return transport.getBytesSent();
        }
        return -1;
    }

    public int getBytesReceived() {
        if (transport != null)
            return transport.getBytesReceived();
        return -1;
    }

    @Override
    public void write(Command sender, byte[] payload) {
        if (transport != null && transport.isConnected()) {
            transport.send(1, sender.getId(), payload);
        }
    }

    @Override
    public void onClosed(Transport transport) {
        if (transport != this.transport)
            return;
        Logger.error("GarnoLix:Session", "onClosed");
        for (SessionListener listener : new HashSet<>(listeners)) {
            listener.onClosed();
        }
    }

    @Override
    public void onPacket(Transport transport, Packet packet) {
        if (transport != this.transport)
            return;
        switch (packet.id) {
            case 2:
                rpc.receive(packet.payload);
                break;
            case 3:
                tunnel.receive(packet.payload);
                break;
        }
    }

    public void open(ServerEntry conn) {
        if (transport != null && transport.isConnected())
            throw new RuntimeException("Socket connection already open");
        transport = new Transport(conn, this);
        transport.open();
        transport.send(1, 1, idBytes);
    }

    public void close() {
        if (transport != null && transport.isConnected()) {
            transport.disconnect();
            onClosed(transport);
        }
    }
}
