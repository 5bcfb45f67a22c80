/*
 * Stand-in for the garnolix SDK's PingRunner (a part of the SDK that is missing from its files):
 * the pinger the SDK uses for IPv6 hosts. It takes its timeout in milliseconds and a pause between
 * echoes; the echoes and the result are those of PingSender (IPv6 echoes through
 * InetAddress.isReachable as well).
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;

public class PingRunner extends PingSender {
    public PingRunner(Context context, String host, GarnoLixCallback callback, GarnoLixCallback progressCallback,
                      int maxMillis, int minPings, int maxPings, int timeoutMillis, int delayMillis) {
        super(host, callback, progressCallback, maxMillis, minPings, maxPings, timeoutMillis, delayMillis, true);
    }
}
