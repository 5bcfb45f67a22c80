/*
 * Finds hosts near a given IPv4 address by probing every address that shares its first three parts
 * and then reading the kernel ARP table for IP-to-MAC pairs. start() records the start time and
 * launches sixteen threads, one per block of sixteen final values. Each thread probes its block,
 * then under the scanner's lock counts itself done and rereads /proc/net/arp. When the done count
 * reaches the launched count, finish() either starts another full pass while maxWaitMillis has not
 * elapsed, or hands the accumulated map to the callback.
 */
package com.garnolix.androidsdk.helpers;

import android.os.SystemClock;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class ArpScanner {
    private final int timeoutMillis;
    private final String subnet;
    /**
     * IP to MAC, filled only by readArpTable() and handed to the callback as is.
     */
    private final Map<String, String> arpTable = new HashMap<>();
    private final int maxWaitMillis;
    private final GarnoLixCallback<Map<String, String>> callback;
    /**
     * Both counters add up over all passes: each pass adds sixteen to pendingScans, so after two
     * passes finish() needs completedScans of 32.
     */
    private int pendingScans;
    private int completedScans;
    private long startTime;

    public ArpScanner(String subnet, int timeoutMillis, int maxWaitMillis, GarnoLixCallback<Map<String, String>> callback) {
        this.subnet = subnet;
        this.timeoutMillis = timeoutMillis;
        this.maxWaitMillis = maxWaitMillis;
        this.callback = callback;
    }

    private void scanRange(final int start, final int end) {
        pendingScans++;
        new ExceptionHandlingThread() {
            @Override
            public void run() {
                pingRange(start, end);
            }
        }.start();
    }

    private void pingRange(int start, int end) {
        // For a subnet of the form w.x.y.z the root is w.x.y, and hostnames w.x.y.0 through
        // w.x.y.255 are built from it.
        String subnetRoot = subnet.substring(0, subnet.lastIndexOf('.'));
        for (int i=start; i<=end; i++) {
            String hostname = String.format("%1$s.%2$d", subnetRoot, i);
            try {
                // The given address itself and hosts already in the table are not probed again on
                // later passes. The isReachable result is not used, so a host counts only once it
                // appears in /proc/net/arp.
                if (!hostname.equalsIgnoreCase(subnet) && !arpTable.containsKey(hostname)) {
                    InetAddress hostAddress = InetAddress.getByName(hostname);
                    hostAddress.isReachable(timeoutMillis);
                }
            } catch (Exception e) {
            }
        }

        // The lock serialises the counter and the table update across the probing threads. The
        // thread that makes completedScans equal pendingScans runs finish() while still holding
        // it.
        synchronized (this) {
            completedScans++;
            readArpTable();
            if (completedScans == pendingScans) {
                finish();
            }
        }
    }

    private void scanAllRanges() {
        // Steps of 16 give starts 0, 16, ... 240, so sixteen ranges; the last is 240 to 255.
        for (int i=0; i<=255; i+=16) {
            scanRange(i, Math.min(i+15, 255));
        }
    }

    private void finish() {
        Logger.debug("ARPDiscoveryHelper", "done() called after: " + (SystemClock.uptimeMillis()-startTime) + " milliseconds", "Result count: " + arpTable.size());
        // With maxWaitMillis 5000 and 1200 ms elapsed, a new pass starts; the callback gets the
        // live map only when a pass ends at or after 5000 ms.
        if (maxWaitMillis > (SystemClock.uptimeMillis()-startTime)) {
            scanAllRanges();
        } else {
            callback.onResponse(arpTable);
        }
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        scanAllRanges();
    }

    void readArpTable() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is split on runs of spaces, with column 0 the IP and column 3 the
                // hardware address. The header row fails the MAC pattern, all-zero addresses are
                // skipped, and the first MAC recorded for an IP is kept.
                String[] splitted = line.split(" +");

                if ((splitted != null) && (splitted.length >= 4)) {
                    String ip = splitted[0];
                    String mac = splitted[3];

                    if (mac.matches("..:..:..:..:..:..") && !mac.equalsIgnoreCase("00:00:00:00:00:00")) {
                        if (!arpTable.containsKey(ip)) {
                            arpTable.put(ip, mac);
                        }
                    }
                }
            }
            br.close();
        } catch (Exception e) {
        }
    }
}
