/*
 * Stand-in for the garnolix SDK's PingSender (a part of the SDK that is missing from its files):
 * echo requests to one host, one after another, delayMillis apart, each waiting up to
 * timeoutSeconds. It stops after maxPings, or once maxMillis have passed and minPings were sent,
 * or on stop(), and then posts the round-trip times (ms) of the answered ones to the callback.
 * An echo is InetAddress.isReachable: ICMP where the process may open a raw socket, else a TCP
 * connect to the echo port, whose refusal also proves the host answers.
 */
package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class PingSender implements Lifecycle {
    private final String host;
    private final GarnoLixCallback callback;
    private final GarnoLixCallback progressCallback;
    private final int maxMillis, minPings, maxPings, timeoutMillis, delayMillis;
    private final Handler handler;
    private volatile boolean stopped = false;
    private boolean started = false;

    public PingSender(String host, GarnoLixCallback callback, GarnoLixCallback progressCallback,
                      int maxMillis, int minPings, int maxPings, int timeoutSeconds, int delayMillis) {
        this(host, callback, progressCallback, maxMillis, minPings, maxPings, timeoutSeconds, delayMillis, false);
    }

    PingSender(String host, GarnoLixCallback callback, GarnoLixCallback progressCallback,
               int maxMillis, int minPings, int maxPings, int timeout, int delayMillis, boolean timeoutInMillis) {
        this.host = host;
        this.callback = callback;
        this.progressCallback = progressCallback;
        this.maxMillis = maxMillis;
        this.minPings = minPings;
        this.maxPings = maxPings;
        this.timeoutMillis = Math.max(1, timeoutInMillis ? timeout : timeout * 1000);
        this.delayMillis = delayMillis;
        this.handler = GarnoLixCallback.getHandler();
    }

    /** One echo: its round-trip time in ms, or -1 without an answer. */
    static int ping(InetAddress address, int timeoutMillis) {
        long start = System.nanoTime();
        try {
            if (address.isReachable(timeoutMillis)) {
                return (int) ((System.nanoTime() - start) / 1000000L);
            }
        } catch (IOException e) {
            Logger.debug("PingSender", "ping failed", String.valueOf(e));
        }
        return -1;
    }

    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        new ExceptionHandlingThread("PingSender " + host) {
            @Override
            public void run() {
                List<Integer> rtts = new ArrayList<>();
                long deadline = System.currentTimeMillis() + maxMillis;
                try {
                    InetAddress address = InetAddress.getByName(host);
                    for (int sent = 0; sent < maxPings && !stopped; sent++) {
                        if (sent >= minPings && System.currentTimeMillis() >= deadline) {
                            break;
                        }
                        int rtt = ping(address, timeoutMillis);
                        if (rtt >= 0) {
                            rtts.add(rtt);
                            if (progressCallback != null) {
                                progressCallback.postResponse(handler, rtt);
                            }
                        }
                        if (delayMillis > 0) {
                            Thread.sleep(delayMillis);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    Logger.info("PingSender", host, String.valueOf(e));
                }
                callback.postResponse(handler, rtts);
            }
        }.start();
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
