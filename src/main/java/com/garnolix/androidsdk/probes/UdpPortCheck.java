/*
 * Checks each configured UDP port in turn: it asks the reporter to open the port, sends a UdpProbe
 * to the returned hostname and port, and reports whether it responded. A port whose open or probe
 * fails is re-queued until a one-shot timer set from the scan config's maximum time sets
 * timeoutReached. The next step follows each result immediately, with no delay, so a failing port
 * is retried as soon as it reaches the head of the queue again.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.UdpProbe;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class UdpPortCheck extends ReportingTask {
    private final RealtimeClient client;
    private final ScanConfig scanConfig;
    private ArrayList<Integer> pendingPorts = new ArrayList<Integer>();
    /**
     * Set from the Timer thread and read by the callbacks; it only changes from false to true.
     */
    private boolean timeoutReached = false;
    /**
     * Keys of the form "port success", so a port retried with the same outcome is reported only
     * once.
     */
    private Set<String> reportedResults = new HashSet<String>();

    public UdpPortCheck(Context ctx, RealtimeClient client, ScanConfig scanConfig) {
        super(ctx, client, "UDPPortCheckTask");
        this.client = client;
        this.scanConfig = scanConfig;
    }

    @Override
    protected void execute() {
        if (isDone()) {
            return;
        }
        if (scanConfig.getUdpPortsToCheck().size() == 0) {
            finish(true);
            return;
        }
        pendingPorts.addAll(scanConfig.getUdpPortsToCheck());
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutReached = true;
            }
        }, scanConfig.getUdpPortCheckTaskMaxTimeMillis());

        checkNextPort();
    }

    /**
     * A done task is ignored, a cancelled one finishes with false, and an empty queue or a passed
     * deadline finishes with true; otherwise the head port is removed and requested.
     */
    protected void checkNextPort() {
        if (isDone()) {
            return;
        }
        if (isCancelled()) {
            finish(false);
            return;
        }
        if (pendingPorts.size() == 0 || timeoutReached) {
            finish(true);
            return;
        }
        final int port = pendingPorts.remove(0);
        Logger.info("UDPPortCheckTask", "Requesting to open: " + port);
        getReporter().openUdpPortForTest(port, new GarnoLixCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((List<Object>) response);
            }

            public void handleResponse(List<Object> response) {
                // A successful open needs element 0 to be null and element 1 to carry the
                // hostname; any other reply counts as a failed open.
                if (response.size() > 1 && response.get(0) == null) {
                    String hostname = (String) response.get(1);
                    Logger.info("UDPPortCheckTask", "Successfully opened port: " + port + " testing now");
                    new UdpProbe(hostname, port, 0, new UdpProbe.UdpProbeListener() {
                        @Override
                        public void onResult(boolean success) {
                            synchronized (UdpPortCheck.this) {
                                String resultKey = port + " " + success;
                                if (!reportedResults.contains(resultKey)) {
                                    UdpPortCheckResult result = new UdpPortCheckResult(port, success);
                                    getReporter().sendUdpPortCheckResult(result);
                                    reportedResults.add(resultKey);
                                }
                            }
                            // A probe with no response before the deadline puts the port back at
                            // the end of the queue; after the deadline a failure is reported and
                            // not retried.
                            if (!success && !timeoutReached) {
                                Logger.info("UDPPortCheckTask", "Failed to communicate to port: " + port + " retrying");
                                pendingPorts.add(port);
                            } else {
                                Logger.info("UDPPortCheckTask", "Success on port: " + port);
                            }
                            // The next step runs directly inside the probe callback, on whichever
                            // thread delivers it.
                            checkNextPort();
                        }
                    });
                } else {
                    if (!timeoutReached) {
                        Logger.info("UDPPortCheckTask", "Failed to open port: " + port + " retrying it");
                        pendingPorts.add(port);
                    } else {
                        Logger.info("UDPPortCheckTask", "Failed to open port: " + port + " NOT GOING TO retry it");
                    }
                    // A failed open is followed immediately by the next step, with no pause before
                    // the retry.
                    checkNextPort();
                }
            }
        });
    }

    /**
     * Reported result for one probe outcome; responded is the probe's success flag.
     */
    public class UdpPortCheckResult {
        UdpPortCheckResult(int port, boolean success) {
            this.port = port;
            this.responded = success;
        }
        public final int port;
        public final boolean responded;
    }
}
