/*
 * Pings every configured host at the same time and reports each non-empty list of round-trip
 * times. Hosts that contain a colon count as IPv6 and use PingRunner, with the timeout converted
 * from seconds to milliseconds and a zero delay; all others use PingSender. Every pinger goes into
 * activePingers, and onPingDone() finishes the task once the number of completed callbacks equals
 * the size of that set. cancelPings() stops every pinger.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.Lifecycle;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.PingRunner;
import com.garnolix.androidsdk.helpers.PingSender;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class PingBlasterTask extends ReporterTask {

    /**
     * Its size is the number of completion callbacks onPingDone() waits for.
     */
    private Set<Lifecycle> activePingers = new HashSet<>();
    private Queue<Integer> pendingTargets = new LinkedList<>();
    private final ScanConfig settings;
    /**
     * Every callback that arrives before the task is done increases this count, including those
     * with empty results.
     */
    private int completedCount = 0;

    public PingBlasterTask(Context context,
                           RealtimeClient reporter,
                           ScanConfig settings) {
        super(context, reporter, "PingBlasterTask");
        this.settings = settings;
    }


    /**
     * Shares the object lock with execute(), so a callback that arrives while pingers are still
     * being started waits until all are added; with three hosts the task finishes on the third
     * callback.
     */
    private synchronized void onPingDone() {
        completedCount ++;
        Logger.info("PingBlasterTask", "pingBlasterDone " + completedCount + " " + activePingers.size());
        if (completedCount == activePingers.size()) {
            finish(true);
        }
    }

    @Override
    protected synchronized void execute() {

        if (isDone()) {
            return;
        }

        for (final String host : settings.getPingBlasterHostnames()) {
            final boolean ipv6 = host.indexOf(':') > -1;
            GarnoLixCallback callback = new GarnoLixCallback() {
                @Override
                public void onResponse(Object response) {
                    if (isDone()) {
                        return;
                    }

                    Logger.info("PingBlasterTask", "onResponse", host);
                    final List<Integer> rtts = (List<Integer>) response;


                    // An empty RTT list is not reported but still counts toward completion.
                    if (rtts.size() > 0) {
                        if (!isCancelled()) {
                            getReporter().sendPingBlasterResult(host, ipv6, rtts);
                        }
                    }

                    onPingDone();

                }
            };

            Lifecycle pinger;

            if (ipv6) {
                pinger = new PingRunner(this.getContext(), host, callback, null,
                        settings.getPingBlasterTaskMaxMillis(),
                        settings.getPingBlasterTaskMinPings(),
                        settings.getPingBlasterTaskMaxPings(),
                        settings.getPingBlasterTaskTimeoutSeconds() * 1000,
                        0);
            } else {

                PingSender sender = new PingSender(host,
                                                   callback,
                                                   null,
                                                   settings.getPingBlasterTaskMaxMillis(),
                                                   settings.getPingBlasterTaskMinPings(),
                                                   settings.getPingBlasterTaskMaxPings(),
                                                   settings.getPingBlasterTaskTimeoutSeconds(),
                                                   settings.getPingBlasterTaskDelayMillis());


                pinger = sender;
                
            }
            activePingers.add(pinger);

            pinger.start();

        }

        // With no hostnames configured there is nothing to wait for, so the task finishes at once.
        if (activePingers.isEmpty()) {
            finish(true);
        }
    }

    /**
     * Stops all pingers started by this task.
     */
    public synchronized void cancelPings() {
        for (Lifecycle sender : activePingers) {
            sender.stop();
        }
    }
}
