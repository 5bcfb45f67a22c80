/*
 * Stand-in for the garnolix SDK's PingBatch (a part of the SDK that is missing from its files): the
 * "TCP ping" of a local device. It first tries a TCP connect to the device's port; the ready
 * callback then gets a pinger and whether the device answered, and the caller starts the pinger.
 * The pinger times TCP connects to that port (or, without a port or when the port did not answer,
 * echo requests as PingSender does) and posts the round-trip times to the callback.
 * localAddress is the device's own address on the network, kept by the caller's signature only.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class PingBatch {
    private PingBatch() {
    }

    /** One TCP connect: its time in ms, or -1 when it failed. */
    static int connectTime(String host, int port, int timeoutMillis) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            return (int) ((System.nanoTime() - start) / 1000000L);
        } catch (IOException e) {
            return -1;
        }
    }

    public static void run(Context context, String localAddress, final int port, final String host,
                           final GarnoLixCallback callback, final GarnoLixCallback progressCallback,
                           final int maxMillis, final int minPings, final int maxPings,
                           final int timeoutSeconds, final int delayMillis,
                           final GarnoLixCallback readyCallback) {
        final Handler handler = GarnoLixCallback.getHandler();
        new ExceptionHandlingThread("PingBatch " + host) {
            @Override
            public void run() {
                final boolean reachable = port > 0 && connectTime(host, port, timeoutSeconds * 1000) >= 0;
                Lifecycle pinger;
                if (!reachable) {
                    pinger = new PingSender(host, callback, progressCallback, maxMillis, minPings, maxPings, timeoutSeconds, delayMillis);
                } else {
                    pinger = new Lifecycle() {
                        private volatile boolean stopped = false;

                        @Override
                        public void start() {
                            new ExceptionHandlingThread("TCP ping " + host) {
                                @Override
                                public void run() {
                                    List<Integer> rtts = new ArrayList<>();
                                    long deadline = System.currentTimeMillis() + maxMillis;
                                    for (int sent = 0; sent < maxPings && !stopped; sent++) {
                                        if (sent >= minPings && System.currentTimeMillis() >= deadline) {
                                            break;
                                        }
                                        int rtt = connectTime(host, port, timeoutSeconds * 1000);
                                        if (rtt >= 0) {
                                            rtts.add(rtt);
                                            if (progressCallback != null) {
                                                progressCallback.postResponse(handler, rtt);
                                            }
                                        }
                                        try {
                                            Thread.sleep(Math.max(0, delayMillis));
                                        } catch (InterruptedException e) {
                                            break;
                                        }
                                    }
                                    callback.postResponse(handler, rtts);
                                }
                            }.start();
                        }

                        @Override
                        public void stop() {
                            stopped = true;
                        }
                    };
                }
                readyCallback.postResponse(handler, new Pair<Lifecycle, Boolean>(pinger, reachable));
            }
        }.start();
    }
}
