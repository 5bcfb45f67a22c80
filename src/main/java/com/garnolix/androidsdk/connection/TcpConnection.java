package com.garnolix.androidsdk.connection;

import com.garnolix.androidsdk.ExceptionHandlingThread;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * This represents a TCP connection from the SDK to the destination server.
 */

public class TcpConnection {
    private final UUID id;

    private final String host;
    private final int port;
    private final ConnectionListener listener;
    private boolean running = false;

    private final ExceptionHandlingThread readThread = new ExceptionHandlingThread() {
        @Override
        public void run() {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), 15000);
                writeThread.start();

                InputStream is = socket.getInputStream();
                DataInputStream dataIn = new DataInputStream(is);

                while (running) {
                    byte[] data = new byte[25600];
                    int sz = dataIn.read(data);
                    if (sz < 0) {
                        close(true);
                        return;
                    }
                    if (sz < data.length) {
                        byte[] got = new byte[sz];
                        System.arraycopy(data, 0, got, 0, got.length);
                        data = got;
                    }
                    if (data.length > 0) {
                        onData(data);
                    }
                }
            } catch (IOException ex) {
                if (running)
                    listener.onError(TcpConnection.this, ex);
                close(true);
                return;
            }
            close(false);

        }
    };

    private boolean readerStarted = false;
    private final Queue<ByteBuffer> outgoing = new LinkedList<>();

    private ExceptionHandlingThread writeThread = new ExceptionHandlingThread() {
        @Override
        public void run() {
            try {
                DataOutputStream os = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                while (running) {
                    synchronized (outgoing) {
                        while (running && outgoing.isEmpty()) {
                            outgoing.wait();
                        }
                        if (!running)
                            break;
                        ByteBuffer buf = outgoing.remove();
                        os.write(buf.array());
                        os.flush();
                    }
                }
            } catch (InterruptedException | IOException ex) {
                ex.printStackTrace();
                listener.onError(TcpConnection.this, ex);
            }
        }
    };

    private Socket socket;
    private boolean closed = false;

    public TcpConnection(UUID id, ConnectionListener listener, String host, int port) {
        this.id = id;
        this.listener = listener;
        this.host = host;
        this.port = port;
        running = true;
    }

    public UUID getId() {
        return id;
    }

    private void close(boolean fromNetwork) {
        running = false;
        try {
            socket.close();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        synchronized (outgoing) {
            outgoing.notifyAll();
        }
        if (fromNetwork && !closed)
            notifyClosed();
        closed = true;
    }

    protected void notifyClosed() {
        listener.onClosed(this);
    }

    protected void onData(byte[] data) {
        listener.onData(this, data);
    }

    public void send(byte[] data) {
        synchronized (outgoing) {
            ByteBuffer buf = ByteBuffer.wrap(data);
            outgoing.add(buf);
            outgoing.notify();
            // The first send opens the connection; the reader starts the writer once connected
            if (!readerStarted) {
                readerStarted = true;
                readThread.start();
            }
        }
    }

    public void disconnect() {
        close(false);
    }

    public interface ConnectionListener {
        void onClosed(TcpConnection conn);

        void onError(TcpConnection conn, Exception ex);

        void onData(TcpConnection conn, byte[] data);
    }
}
