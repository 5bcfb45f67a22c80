/*
 * Measures how long an idle UDP session keeps working. It builds a schedule of delays in seconds,
 * asks the reporter for a test host and port, and runs a MultiProbe over that schedule, reporting
 * the outcome it gives for each delay. The run ends when the probe finishes or after a configured
 * number of consecutive failures; either path stops the reporter, cancels the probe and finishes,
 * and the finished flag lets this happen only once. When the host and port request fails, the
 * whole setup is retried every 5 seconds.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.MultiProbe;
import com.garnolix.androidsdk.tasks.ReportingTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class UdpSessionTimeoutCheckTask extends ReportingTask {
    private final ScanConfig scanConfig;
    private MultiProbe multiProbe;
    /**
     * Keys of the form "delay success", so each outcome for a delay is reported once.
     */
    Set<String> reportedResults = new HashSet<String>();
    private int passes = 0;
    /**
     * Reset by any success; with an early termination count of 3, the sequence fail, fail,
     * success, fail leaves it at 1.
     */
    private int consecutiveFailures = 0;
    /**
     * Shared by the failure-count path and onFinished so the stop-and-finish sequence runs once.
     */
    private boolean finished = false;

    public UdpSessionTimeoutCheckTask(Context ctx, RealtimeClient client, ScanConfig scanConfig) {
        super(ctx, client, "UDPSessionTimeoutCheckTask");
        this.scanConfig = scanConfig;
    }

    @Override
    protected void fail() {
        super.fail();
        if (multiProbe != null) {
            multiProbe.cancel();
        }
    }

    @Override
    protected void execute() {
        startSessionCheck();
    }

    protected void startSessionCheck() {
        if (isDone()) {
            return;
        }
        if (isCancelled()) {
            finish(false);
            return;
        }
        ArrayList<Integer> probeDelays = new ArrayList<Integer>();
        // Delays run from 0 to the maximum in whole seconds: below the dividing value every
        // multiple of the first interval, and everywhere every multiple of the second. With a
        // maximum of 60000 ms, dividing value 10, first interval 2 and second interval 15 this
        // gives 0, 2, 4, 6, 8, 15, 30, 45, 60. Both intervals must be non-zero or the modulo
        // throws ArithmeticException.
        for (int i = 0; i <= scanConfig.getUdpSessionTimeoutMaxTimeoutMillis() / 1000; i++) {
            if ((i < scanConfig.getUdpSessionTimeoutDividingValue() && i % scanConfig.getUdpSessionTimeoutFirstInterval() == 0)
                    || i % scanConfig.getUdpSessionTimeoutSecondInterval() == 0) {
                probeDelays.add(i);
            }
        }

        getReporter().getUdpHostAndPortForSessionTest(new GarnoLixCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((List<Object>) response);
            }

            public void handleResponse(List<Object> response) {
                // A usable reply has a null element 0, the hostname in element 1 and an Integer
                // port in element 2.
                if (response.size() > 2 && response.get(0) == null) {
                    String hostname = (String) response.get(1);
                    int port = (Integer) response.get(2);
                    multiProbe = new MultiProbe(hostname, port, probeDelays, new MultiProbe.MultiProbeListener() {
                        @Override
                        public void onHopResult(int delay, boolean success) {
                            synchronized (UdpSessionTimeoutCheckTask.this) {
                                String resultKey = delay + " " + success;
                                if (!reportedResults.contains(resultKey)) {
                                    // Each report also carries the port and the maximum timeout in
                                    // seconds.
                                    getReporter().sendUdpSessionTimeoutResult(port, delay, success, scanConfig.getUdpSessionTimeoutMaxTimeoutMillis() / 1000);
                                    reportedResults.add(resultKey);
                                }
                            }
                            if (!success) {
                                consecutiveFailures++;
                                // Reaching the early termination count ends the run with true,
                                // even though the probe has not reached its later delays.
                                if (consecutiveFailures >= scanConfig.getUdpSessionTimeoutEarlyTerminationCount()) {
                                    if (!finished) {
                                        finished = true;
                                        getReporter().stop();
                                        multiProbe.cancel();
                                        finish(true);
                                    }

                                }
                            } else {
                                consecutiveFailures = 0;
                            }
                        }

                        @Override
                        public void onFinished() {
                            synchronized (UdpSessionTimeoutCheckTask.this) {
                                // A cancelled task finishes with false without stopping the
                                // reporter or cancelling the probe.
                                if (isCancelled()) {
                                    finish(false);
                                    return;
                                }
                                if (!finished) {
                                    finished = true;
                                    getReporter().stop();
                                    multiProbe.cancel();
                                    finish(true);
                                }
                            }
                        }
                    });
                } else {
                    // Any other reply schedules a full restart, which checks cancellation again
                    // and rebuilds the delay schedule.
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       startSessionCheck();
                                   }
                               }
                            , 5000);
                }
            }
        });
    }
}
