/*
 * Runs a traceroute to each configured target, repeated getTracerouteCount() times, with up to
 * maxConcurrent traces running at once. execute() fills the host queue and starts that many
 * traceNext chains; each finished trace decrements activeCount, stores its formatted text and
 * starts the next host, and the callback that finds the queue empty with no trace active finishes
 * the task. Collected texts are sent to the reporter in finish(), and the latest result for each
 * host is cached and handed to the next Traceroute for that host.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.Traceroute;
import com.garnolix.androidsdk.helpers.Traceroute.Hop;
import com.garnolix.androidsdk.helpers.Traceroute.TracerouteResult;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class TracerouteTask extends ReporterTask {

    private final ScanConfig scanConfig;
    private final int maxConcurrent;
    private int activeCount = 0;
    private Queue<String> pendingHosts = new LinkedList<String>();
    /**
     * Latest result per host, written from the trace callbacks; each later trace of the same host
     * is constructed with it.
     */
    private ConcurrentHashMap<String, TracerouteResult> resultCache;
    private final int repeatCount;
    private List<String> targets;
    private List<Pair<String, String>> results;

    public TracerouteTask(Context ctx, RealtimeClient client, ScanConfig scanConfig) {
        super(ctx, client, "TracerouteTask");
        this.scanConfig = scanConfig;
        this.repeatCount = scanConfig.getTracerouteCount();
        this.targets = scanConfig.getTracerouteTargets();
        // The configured concurrency is capped at twice the CPU count; a config of 8 on a 2-core
        // device gives 4.
        this.maxConcurrent = Math.min(scanConfig.getTracerouteMaxConcurrent(), cpuCount() * 2);
        resultCache = new ConcurrentHashMap<String, TracerouteResult>();
        results = new ArrayList<Pair<String, String>>();
    }

    /**
     * Renders one line per hop as "index: address\tlatency ms", using "*" for a missing hop or a
     * negative latency, and stops at the first hop past hopCount. With hopCount 2 and five hop
     * slots [A at 12 ms, null, null, null, null] it gives "1: A\t12ms\n2: *\n", then breaks at the
     * third slot.
     */
    private String buildTracerouteText(TracerouteResult result) {
        StringBuilder tracerouteTextBuffer = new StringBuilder();
        for (int i = 0; i < result.hops.length; i++) {
            Hop hop = result.hops[i];
            if (hop == null) {
                if (i + 1 > result.hopCount) {
                    break;
                }
                tracerouteTextBuffer.append(i + 1).append(": ").append("*");
            } else {
                if (hop.hopIndex > result.hopCount) {
                    break;
                }
                tracerouteTextBuffer.append(hop.hopIndex).append(": ").append(hop.address);
                tracerouteTextBuffer.append("\t");
                if (hop.latencyMs > -1) {
                    tracerouteTextBuffer.append(hop.latencyMs).append("ms");
                } else {
                    tracerouteTextBuffer.append("*");
                }
            }
            if (i < result.hops.length - 1) {
                tracerouteTextBuffer.append("\n");
            }
        }
        Logger.info("Traceroute", tracerouteTextBuffer.toString());
        return tracerouteTextBuffer.toString();

    }

    /**
     * Chains that find the queue empty while traces are still active simply stop, so finish(true)
     * runs only from the callback that empties the last active trace.
     */
    private synchronized void traceNext() {
        if (pendingHosts.isEmpty()) {
            if (activeCount == 0) {
                finish(true);
            }
            return;
        }
        // Counting the trace before it starts keeps a concurrent empty-queue check from finishing
        // the task while this trace is running.
        activeCount++;
        final String host  = pendingHosts.remove();
        TracerouteResult cachedTraceroute = null;
        try {
            cachedTraceroute = resultCache.get(host);
        } catch (Exception e) {

        }
        Traceroute tracert = new Traceroute(host,
                scanConfig.getTracerouteTaskMaxHops(),
                scanConfig.getTracerouteTaskTimeoutMillis(),
                new GarnoLixCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResult((TracerouteResult)response);
                    }

                    public void handleResult(TracerouteResult result) {
                        try {
                            resultCache.put(host, result);
                        } catch (Exception e) {

                        }
                        synchronized (TracerouteTask.this) {
                            // The decrement comes first so that activeCount stays correct even
                            // when the task has already finished and the result is dropped below.
                            activeCount--;
                            if (isDone()) {
                                return;
                            }

                            try {
                                results.add(new Pair<String, String>(host, buildTracerouteText(result)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isCancelled()) {
                                finish(false);
                                return;
                            }

                            // Starting the next host from this callback keeps the number of
                            // running chains at the count started in execute().
                            traceNext();
                        }
                    }
                }, cachedTraceroute);
        tracert.execute();
    }

    /**
     * Uses availableProcessors from API 17 on, and counts sysfs CPU directories on older releases.
     */
    private int cpuCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            return cpuCountFromSysfs();
        }
    }

    /**
     * Counts entries in /sys/devices/system/cpu named "cpu" followed by digits; any exception,
     * including a null listing, yields 1.
     */
    private int cpuCountFromSysfs() {
        final class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }
        int cores;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            cores = files.length;
        } catch (Exception e) {
            cores = 1;
        }
        return cores;
    }

    /**
     * Texts are sent in completion order before the base finish runs, so a cancelled run also
     * reports what it collected.
     */
    @Override
    protected void finish(boolean success) {
        for (Pair<String, String> pair : results) {
            getReporter().sendTracerouteResult(pair.first, pair.second);
        }
        super.finish(success);
    }

    @Override
    protected void execute() {
        if (isDone()) {
            return;
        }

        // A null hostname with no targets ends at once; with no targets and a non-null hostname,
        // the queue stays empty and the isEmpty check below ends the task instead.
        if (scanConfig.getHostname() == null && targets.size() == 0) {
            finish(true);
            return;
        }
        for (int i = 0; i < repeatCount; i++){
            for (String host: targets) {
                pendingHosts.add(host);
            }
        }
        // The queue is empty when repeatCount is 0 or less, or targets is empty; count below is
        // then 0, so no chain starts.
        if (pendingHosts.isEmpty()) {
            finish(true);
        }

        // For example, 3 targets repeated twice with a cap of 4 gives 6 queued hosts and 4 chains.
        int count = Math.min(pendingHosts.size(), maxConcurrent);

        for (int i = 0; i < count; i++) {
            traceNext();
        }
    }
}
