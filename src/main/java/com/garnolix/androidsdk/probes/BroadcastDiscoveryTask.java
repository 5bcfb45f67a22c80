package com.garnolix.androidsdk.probes;

import android.content.Context;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.BroadcastScanner;
import com.garnolix.androidsdk.tasks.ParallelTask;
import com.garnolix.androidsdk.tasks.ReporterTask;
import com.garnolix.androidsdk.tasks.Task;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs every configured broadcast probe in parallel and merges the responding devices by address.
 */
public class BroadcastDiscoveryTask extends ReporterTask {

    private final Context context;
    private final ScanConfig config;

    Map<String, BroadcastScanner.BroadcastDevice> devices = new HashMap<>();

    public BroadcastDiscoveryTask(Context context,
                             RealtimeClient reporter,
                             ScanConfig config) {
        super(context, reporter, "BroadcastDiscoveryTask");
        this.context = context;
        this.config = config;
    }

    @Override
    protected void execute() {
        // Skips the work if the task was already cancelled.
        if (isDone()) {
            return;
        }

        ParallelTask group = new ParallelTask(context, "BroadcastDiscoveryTaskInner");

        for (ScanConfig.BroadcastDiscovery definition : config.getBroadcastDiscoveryDefinitions()) {
            group.addTask(new BroadcastThread(context,
                    definition.sourcePort,
                    definition.reusePort,
                    definition.destinationPort,
                    definition.base64Message,
                    definition.base64ResponseMatch,
                    definition.sendIntervalMillis,
                    definition.timeoutMillis));
        }

        // The group's result is ignored, so this task succeeds even if individual probes fail or
        // are cancelled.
        group.addCallback(new GarnoLixCallback<Pair<Task, Boolean>>() {
            @Override
            public void onResponse(Pair<Task, Boolean> result) {
                finish(true);
            }
        });
        group.run();
    }

    /**
     * A live view of the map; a device seen by several probes appears once, holding the entry
     * reported last.
     */
    public Collection<BroadcastScanner.BroadcastDevice> getDevices() {
        return devices.values();
    }

    /**
     * One broadcast probe; it reports each device it finds and records it in the shared map.
     */
    class BroadcastThread extends Task {

        BroadcastScanner scanner;

        protected BroadcastThread(Context context, int sourcePort, boolean reusePort, int destinationPort, String base64Message, String base64ResponseMatch, int sendIntervalMillis, int timeoutMillis) {
            super(context, "BroadcastDiscoveryThread");
            this.scanner = new BroadcastScanner(sourcePort, reusePort, destinationPort, base64Message, base64ResponseMatch, sendIntervalMillis, timeoutMillis, new GarnoLixCallback<Collection<BroadcastScanner.BroadcastDevice>>() {
                @Override
                public void onResponse(Collection<BroadcastScanner.BroadcastDevice> result) {
                    if (isCancelled()) {
                        finish(false);
                        return;
                    }

                    for (BroadcastScanner.BroadcastDevice device : result) {
                        getReporter().sendBroadcastResult(device.address, device.port + "", device.payload);
                        // Several probes can write to this HashMap from their own callbacks, so
                        // writes are synchronized on the map.
                        synchronized (devices) {
                            devices.put(device.address, device);
                        }
                    }
                    finish(true);
                }
            });
        }

        @Override
        protected void onStart() {
            scanner.start();
        }
    }
}
