/*
 * Checks a configured list of TCP ports one at a time. For each port it asks the reporter to open
 * it for testing; when the reply signals success and carries a hostname, a PortChecker tests that
 * hostname and port and the outcome is reported. Failed opens and failed connections put the port
 * back at the end of the queue until a one-shot timer, set from the scan config's maximum time,
 * sets timeoutReached; the next checkNextPort call after that finishes the task. Repeated
 * identical outcomes for a port are reported once.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.PortChecker;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TcpPortCheck extends ReportingTask {
    private final RealtimeClient client;
    private final ScanConfig scanConfig;
    private ArrayList<Integer> pendingPorts = new ArrayList<Integer>();
    /**
     * Set from the Timer thread and read by the callbacks; it only ever changes from false to
     * true.
     */
    private boolean timeoutReached = false;
    /**
     * Keys of the form "port tested success" already sent, so a port that is retried and fails the
     * same way, e.g. "8080 true false", is reported only the first time.
     */
    private Set<String> reportedResults = new HashSet<String>();

    public TcpPortCheck(Context ctx, RealtimeClient client, ScanConfig scanConfig) {
        super(ctx, client, "TCPPortCheckTask");
        this.client = client;
        this.scanConfig = scanConfig;
    }

    @Override
    protected void execute() {
        if (isDone()) {
            return;
        }

        if (scanConfig.getTcpPortsToCheck().size() == 0) {
            finish(true);
            return;
        }
        pendingPorts.addAll(scanConfig.getTcpPortsToCheck());
        // The deadline does not interrupt a check in progress; it only stops retries and further
        // steps.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutReached = true;
            }
        }, scanConfig.getTcpPortCheckTaskMaxTimeMillis());

        checkNextPort();
    }

    /**
     * Runs one step of the loop: a done task is ignored, a cancelled one finishes with false, and
     * an empty queue or a passed deadline finishes with true. Otherwise it removes the head port
     * and requests it, and the callback schedules the next step on a new Timer.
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
        Logger.info("TCPPortCheckTask", "Requesting to open: " + port);
        getReporter().openTcpPortForTest(port, new GarnoLixCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((List<Object>) response);
            }

            public void handleResponse(List<Object> response) {
                // The reply counts as a successful open only when element 0 is null and element 1
                // holds the hostname; any other reply is treated as a failed open.
                if (response.size() > 1 && response.get(0) == null) {
                    String hostname = (String) response.get(1);
                    Logger.info("TCPPortCheckTask", "Successfully opened port: " + port + " testing now");
                    new PortChecker(hostname, port, new PortChecker.PortCheckCallback() {
                        @Override
                        public void onResult(boolean tested, boolean success) {
                            synchronized (TcpPortCheck.this) {
                                String resultKey = port + " " + tested + " " + success;
                                if (!reportedResults.contains(resultKey)) {
                                    TcpPortCheckResult result = new TcpPortCheckResult(port, tested, success);
                                    getReporter().sendTcpPortCheckResult(result);
                                    reportedResults.add(resultKey);
                                }
                            }
                            // A failed connection before the deadline re-queues the port and waits
                            // 5000 ms; a success, or a failure after the deadline, continues at
                            // once.
                            int delay = 0;
                            if (!success && !timeoutReached) {
                                Logger.info("TCPPortCheckTask", "Failed to communicate to port: " + port + " retrying in 5 seconds");
                                pendingPorts.add(port);
                                delay = 5000;
                            } else {
                                Logger.info("TCPPortCheckTask", "Success on port: " + port);
                            }
                            Timer t = new Timer();
                            t.schedule(new TimerTask() {
                                           @Override
                                           public void run() {
                                               checkNextPort();
                                           }
                                       }
                                    , delay);
                        }
                    });
                } else {
                    if (!timeoutReached) {
                        Logger.info("TCPPortCheckTask", "Failed to open port: " + port + " retrying it");
                        pendingPorts.add(port);
                    } else {
                        Logger.info("TCPPortCheckTask", "Failed to open port: " + port + " NOT GOING TO retry it");
                    }
                    // After a failed open the next step waits 5000 ms, whether or not the port was
                    // re-queued.
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       checkNextPort();
                                   }
                               }
                            , 5000);
                }
            }
        });
    }

    /**
     * opened carries PortChecker's tested flag and responded carries its success flag.
     */
    public class TcpPortCheckResult {
        TcpPortCheckResult(int port, boolean tested, boolean success) {
            this.port = port;
            this.opened = tested;
            this.responded = success;
        }
        public final int port;
        public final boolean opened;
        public final boolean responded;
    }
}
