/*
 * Stand-in for the garnolix SDK's PortChecker (a part of the SDK that is missing from its files):
 * starts at once on its own thread. It opens a TCP connection to host:port within the timeout
 * and, when exchange is set, sends a line and waits (same timeout) for any answer. The callback
 * gets (connected, answered) on that thread.
 */
package com.garnolix.androidsdk.helpers;

import com.garnolix.androidsdk.ExceptionHandlingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PortChecker {
    public interface PortCheckCallback {
        void onResult(boolean connected, boolean answered);
    }

    public PortChecker(String host, int port, PortCheckCallback callback) {
        this(host, port, 5000, true, callback);
    }

    public PortChecker(final String host, final int port, final int timeoutMillis, final boolean exchange,
                       final PortCheckCallback callback) {
        new ExceptionHandlingThread("PortChecker " + host + ":" + port) {
            @Override
            public void run() {
                boolean connected = false;
                boolean answered = false;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), timeoutMillis);
                    connected = true;
                    if (exchange) {
                        socket.setSoTimeout(timeoutMillis);
                        OutputStream out = socket.getOutputStream();
                        out.write("garnolix-port-check\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        InputStream in = socket.getInputStream();
                        answered = in.read() >= 0;
                    }
                } catch (IOException e) {
                    Logger.debug("PortChecker", host + ":" + port, String.valueOf(e));
                }
                callback.onResult(connected, answered);
            }
        }.start();
    }
}
