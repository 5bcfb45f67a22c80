package com.garnolix.androidsdk.session;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.client.ServerEntry;
import com.garnolix.androidsdk.helpers.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Transport {
    public final ServerEntry address;
    public final TransportListener listener;
    private Queue<Packet> outgoing = new LinkedList<>();
    private boolean connected;
    private Socket socket;
    private boolean closed;

    private AtomicInteger bytesSent;

    private AtomicInteger bytesReceived;

    public Transport(ServerEntry address, TransportListener listener) {
        this.address = address;
        this.listener = listener;
        bytesSent = new AtomicInteger();
        bytesReceived = new AtomicInteger();
    }

    public int getBytesSent() {
        return bytesSent.get();
    }

    public void send(int type, int id, byte[] payload) {
        enqueue(new Packet(type, id, payload));
    }

    public void enqueue(Packet packet) {
        synchronized (outgoing) {
            outgoing.add(packet);
            outgoing.notify();
        }
    }

    public int getBytesReceived() {
        return bytesReceived.get();
    }

    public boolean isConnected() {
        return connected;
    }

    private void close(boolean normal) {
        Logger.error("GarnoLix:Sock", "close: " + normal);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        connected = false;
        // A null packet also wakes a writer that waits for an empty queue, so it ends too.
        enqueue(null);
        if (normal && !closed) {
            listener.onClosed(Transport.this);
        }
        closed = true;
    }

    public void open() {
        Logger.error("GarnoLix:Sock", "open", address.toString());
        reader.start();
    }

    private static byte[] readPayload(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid payload length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public void disconnect() {
        closed = true;
        // A null packet tells the writer to close the socket
        enqueue(null);
    }

    private ExceptionHandlingThread reader = new ExceptionHandlingThread() {
        @Override
        public void run() {
            try {
                if (address.secure) {
                    SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(address.hostname, address.port);
                    socket = sslSocket;
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(address.hostname, sslSocket.getSession())) {
                        throw new SSLPeerUnverifiedException("Host name does not match certificate: " + address.hostname);
                    }
                } else {
                    socket = new Socket(address.ip == null ? address.hostname : address.ip, address.port);
                }
                connected = true;
                writer.start();

                DataInputStream dataIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (connected) {
                    int type = dataIn.readInt();
                    int id = dataIn.readInt();
                    int length = dataIn.readInt();
                    byte[] payload = readPayload(dataIn, length);
                    bytesReceived.addAndGet(length + 8 + 4);
                    Packet packet = new Packet(type, id, payload);
                    listener.onPacket(Transport.this, packet);
                }
            } catch (EOFException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            close(true);
        }
    };

    private ExceptionHandlingThread writer = new ExceptionHandlingThread() {
        @Override
        public void run() {
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                while (connected) {
                    synchronized (outgoing) {
                        while (outgoing.isEmpty()) {
                            outgoing.wait();
                        }
                        Packet packet = outgoing.remove();
                        if (packet == null) {
                            if (socket != null) {
                                socket.close();
                            }
                            return;
                        }

                        out.writeInt(packet.type);
                        out.writeInt(packet.id);
                        out.writeInt(packet.payload.length);
                        out.write(packet.payload);
                        out.flush();
                        bytesSent.addAndGet(packet.payload.length + 8 + 4);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public interface TransportListener {
        void onClosed(Transport transport);

        void onPacket(Transport transport, Packet packet);
    }
}
