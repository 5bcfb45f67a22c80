package com.garnolix.androidsdk.session.command;

import com.garnolix.androidsdk.helpers.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TunnelCommand extends Command {
    private final Sender sender;
    private TunnelListener listener;

    public TunnelCommand(Sender sender) {
        this.sender = sender;
    }

    @Override
    public int getId() {
        return 3;
    }

    public void setListener(TunnelListener listener) {
        this.listener = listener;
    }

    public void sendClose(UUID tunnel) {
        sendFrame(tunnel, 3, new byte[0]);
    }

    public void sendData(UUID tunnel, byte[] data) {
        sendFrame(tunnel, 2, data);
    }

    private void sendFrame(UUID tunnel, int type, byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length + 16 + 4);
        buffer.putInt(0, type);
        buffer.putLong(4, tunnel.getMostSignificantBits());
        buffer.putLong(4 + 8, tunnel.getLeastSignificantBits());

        int i = 0;
        for (byte b : data) {
            buffer.put(20 + i, b);
            i++;
        }

        sender.write(this, buffer.array());
    }

    public void receive(byte[] p) {
        int cmd = 0;
        cmd |= p[0] << 12;
        cmd |= p[1] << 8;
        cmd |= p[2] << 4;
        cmd |= p[3];

        byte[] t = new byte[16];
        System.arraycopy(p, 4, t, 0, 16);
        ByteBuffer bb = ByteBuffer.wrap(t);
        UUID tunnel = new UUID(bb.getLong(), bb.getLong());
        byte[] payload = new byte[p.length - 16 - 4];
        System.arraycopy(p, 20, payload, 0, payload.length);

        switch (cmd) {
            case 2: // Data
                if (listener != null)
                    listener.onData(tunnel, payload);
                break;
            case 1: // Connect
                try {
                    String con = new String(payload, "utf8");
                    JSONObject tunParams = new JSONObject(con);
                    if (listener != null)
                        listener.onConnect(tunnel, tunParams.getString("ip"), tunParams.getInt("port"));
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // disconnect
                if (listener != null)
                    listener.onClose(tunnel);
                break;
            default:
                Logger.error("GarnoLix:Proxy", "Unknown command: " + cmd);
                break;
        }
    }

    public interface TunnelListener {
        void onClose(UUID tunnel);

        void onConnect(UUID tunnel, String ip, int port);

        void onData(UUID tunnel, byte[] payload);
    }
}
