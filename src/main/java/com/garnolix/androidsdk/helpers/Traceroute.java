/*
 * Builds a traceroute by running the system ping command with an increasing TTL, giving each hop
 * its own thread. The worker thread resolves the host and launches the hop threads. Each hop
 * thread writes its Hop into the shared hops array under the instance lock and counts itself
 * finished. The result is posted when every hop thread is done or when the timeout timer fires,
 * whichever comes first, because deliverResult drops the callback after its first post. A hint
 * from an earlier run lets known hops skip the TTL probe and only be re-pinged for latency.
 */
package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class Traceroute {
    /**
     * latencyMs is a round trip in milliseconds or a negative marker. -4 means copied from a hint
     * and not yet re-pinged, and -3 means the router's own ping is still running. -1 and -2 come
     * from pingLatency.
     */
    public class Hop {
        public String address;
        public int hopIndex;
        public long latencyMs;
        Hop(String address, int hopIndex, long latencyMs) {
            this.address = address;
            this.hopIndex = hopIndex;
            this.latencyMs = latencyMs;
        }
    }
    /**
     * hopCount carries closestHop: the smallest TTL at which the destination itself answered, or
     * Integer.MAX_VALUE when none did and no hint set it.
     */
    public class TracerouteResult {
        TracerouteResult(Hop[] hops, int hopCount) {
            this.hops = hops;
            this.hopCount = hopCount;
        }
        public Hop[] hops;
        public int hopCount;
    }

    private final String host;
    private int maxHops;
    private final int timeoutMs;
    private GarnoLixCallback<TracerouteResult> callback;
    Handler handler;
    int finishedCount = 0;
    int closestHop = Integer.MAX_VALUE;
    Hop[] hops;

    public Traceroute(String host, int maxHops, int timeoutMs, GarnoLixCallback<TracerouteResult> callback, TracerouteResult hint) {
        this.host = host;
        this.maxHops = maxHops;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
        // Sized by the requested maxHops before a hint lowers the field, so every hop index
        // launched later stays in range.
        hops = new Hop[maxHops];
        try {
            if (hint != null) {
                closestHop = hint.hopCount;
                // With a hint, probing stops at the hop where the destination answered before,
                // capped at maxHops-1. For a hint hopCount of 8 and maxHops of 30, only hops 1 to
                // 8 are launched. A failure while copying is swallowed and keeps the hops copied
                // so far.
                this.maxHops = Math.min(closestHop, maxHops-1);
                for (int i = 0; i < hint.hopCount; i++)
                    if (hint.hops[i] != null)
                        hops[i] = new Hop(hint.hops[i].address, hint.hops[i].hopIndex, -4);
            }
        } catch(Exception e){}
    }

    private final ExceptionHandlingThread worker = new ExceptionHandlingThread() {
        @Override
        public void run() {
            String ip = null;
            try {
                ip = InetAddress.getByName(host).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            if (ip == null) ip = host;

            final String address = ip;
            for (int i = 1; i <= maxHops; i++) {
                final int hop = i;
                new ExceptionHandlingThread(){
                    @Override
                    public void run() {
                        String line;
                        long latencyMs = 0;
                        // -c 1 sends one echo and -W 1 waits one second. -t sets the TTL to the
                        // hop number, so the router at that distance answers with a time-exceeded
                        // line.
                        String command = "ping -c 1 -W 1 -t " + hop + " " + address;
                        try {
                            // Hops already filled from the hint are not traced again; the else
                            // branch only refreshes their latency.
                            if (hops[hop - 1] == null || hops[hop - 1].address == null) {
                                Process process = Runtime.getRuntime().exec(command);
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                while ((line = bufferedReader.readLine()) != null)
                                    if (line.contains("exceeded")) {
                                        // Skips the fixed prefix before the router address and
                                        // cuts at ": icmp_seq" or " icmp_seq", because the address
                                        // may or may not be followed by a colon.
                                        int start = 5;
                                        int end = line.contains(": icmp_seq") ? line.indexOf(": icmp_seq") : line.indexOf(" icmp_seq");
                                        String address = line.substring(start, end);
                                        synchronized (Traceroute.this) {
                                            // Stored with -3 first, so a result delivered by the
                                            // timer during the latency ping still contains the
                                            // router address.
                                            hops[hop - 1] = new Hop(address, hop, -3);
                                        }
                                        latencyMs = pingLatency(address, 2);
                                        Logger.error("Traceroute");
                                        synchronized (Traceroute.this) {
                                            hops[hop - 1].latencyMs = latencyMs;
                                        }
                                    } else if (line.contains("bytes from")) {
                                        // A "bytes from" line means the destination itself replied
                                        // within this TTL. The address runs up to the first colon,
                                        // and the time= value is truncated to whole milliseconds,
                                        // so "time=12.7 ms" gives 12.
                                        int start = line.indexOf("bytes from ") + 11;
                                        int end = line.indexOf(":");
                                        String address = line.substring(start, end);
                                        try {
                                            int timeIndex = line.indexOf("time=");
                                            if (timeIndex >= 0) {
                                                int msIndex = line.indexOf(" ", timeIndex);
                                                if (msIndex >= 0) {
                                                    latencyMs = (int) Double.parseDouble(line.substring(timeIndex + 5, msIndex));
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        synchronized (Traceroute.this) {
                                            hops[hop - 1] = new Hop(address, hop, latencyMs);
                                            closestHop = Math.min(closestHop, hop);
                                        }
                                    }
                                process.destroy();
                            } else {
                                long lat = pingLatency(hops[hop - 1].address, 2);
                                synchronized (Traceroute.this) {
                                    hops[hop - 1].hopIndex = hop;
                                    hops[hop - 1].latencyMs = lat;
                                }
                            }
                        } catch (Exception e) {
                        }
                        synchronized (Traceroute.this) {
                            finishedCount++;
                            // Exceptions are caught above, so a failed hop still counts here and
                            // the all-done delivery does not wait on it.
                            if (finishedCount == maxHops) deliverResult();
                        }
                    }
                }.start();
            }
        }

    };

    // Returns the round trip time in ms, -1 if the reply could not be parsed, -2 if there was no reply
    private static int pingLatency(String ip, int timeoutInSeconds) {
        Process process = null;
        try {
            String line;
            String command = "ping -c 1 -W " + timeoutInSeconds + " " + ip;
            process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = bufferedReader.readLine()) != null)
                if (line.contains("bytes from")) {
                    try {
                        int timeIndex = line.indexOf("time=");
                        if (timeIndex >= 0) {
                            int msIndex = line.indexOf(" ", timeIndex);
                            if (msIndex >= 0)
                                return (int)Double.parseDouble(line.substring(timeIndex + 5, msIndex));
                        }
                        return -1;
                    } catch (Exception e) {
                        return -1;
                    }
                }
            // exitValue throws while ping is still running, and then the process is destroyed; the
            // finally block destroys it in every case anyway.
            try { process.exitValue(); }
            catch(IllegalThreadStateException ignored) { process.destroy(); }
            return -2;
        } catch (Exception e) {
            return -2;
        } finally {
            if (process != null)
                try { process.destroy(); } catch(Exception ignored) {}
        }
    }

    /**
     * Callers hold the instance lock. Clearing callback makes later calls, whether from the timer
     * or the last hop thread, return without posting. The posted result holds the same hops array
     * that running threads may still write.
     */
    private void deliverResult()  {
        if (callback == null) return;
        callback.postResponse(handler, new TracerouteResult(hops, closestHop));
        callback = null;
    }

    /**
     * After timeoutMs the timer posts whatever hops are known, so the callback arrives even if
     * some ping processes never finish.
     */
    public void execute() {
        worker.start();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (Traceroute.this) {
                    deliverResult();
                }
            }
        }, timeoutMs);
    }
}
