/*
 * Stand-in for the garnolix SDK's MtrTracer (a part of the SDK that is missing from its files):
 * finds the fewest hops (TTL 1..maxHops) at which the host answers an echo, then times the host at
 * that TTL for a few rounds, and posts a TraceResult. Java cannot read the "time exceeded" senders,
 * so the routers on the way are not named.
 */
package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class MtrTracer extends TraceRoute {
    private static final int ROUNDS = 5;
    private static final int TIMEOUT_MILLIS = 1000;

    private final String host;
    private final int maxHops;
    private final GarnoLixCallback callback;
    private final Handler handler;

    public MtrTracer(String host, int maxHops, GarnoLixCallback callback) {
        this.host = host;
        this.maxHops = maxHops;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
    }

    public void start() {
        new ExceptionHandlingThread("MtrTracer " + host) {
            @Override
            public void run() {
                int hopCount = -1;
                List<Integer> latencies = new ArrayList<>();
                try {
                    InetAddress address = InetAddress.getByName(host);
                    for (int ttl = 1; ttl <= maxHops && hopCount < 0; ttl++) {
                        if (address.isReachable(null, ttl, TIMEOUT_MILLIS)) {
                            hopCount = ttl;
                        }
                    }
                    for (int round = 0; hopCount > 0 && round < ROUNDS; round++) {
                        long start = System.nanoTime();
                        boolean answered = address.isReachable(null, hopCount, TIMEOUT_MILLIS);
                        latencies.add(answered ? (int) ((System.nanoTime() - start) / 1000000L) : -1);
                    }
                } catch (IOException e) {
                    Logger.info("MtrTracer", host, String.valueOf(e));
                }
                callback.postResponse(handler, new TraceResult(host, hopCount, latencies));
            }
        }.start();
    }
}
