/*
 * Finds which NSD service types are present, using the configured type and timeout, and keeps the
 * list for other tasks such as NsdTask. The task finishes successfully as soon as the discovery
 * callback delivers its list and reports nothing to the client itself.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.NsdServiceDiscovery;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.ArrayList;
import java.util.List;

public class NsdServiceDiscoveryTask extends ReporterTask {
    /**
     * An empty list until discovery completes, when the callback replaces it.
     */
    List<String> discoveredServices = new ArrayList<>();
    private ScanConfig settings;
    private String serviceType;

    public NsdServiceDiscoveryTask(Context context, RealtimeClient reporter, String serviceType, ScanConfig settings) {
        super(context, reporter, "NsdServiceDiscoveryTask");
        this.serviceType = serviceType;
        this.settings = settings;
    }

    @Override
    protected void execute() {
        Logger.debug("NsdTask", "onConnected()");
        new NsdServiceDiscovery(this.serviceType, this.settings.getNsdDiscoveryTaskTimeoutMillis()).discover(new GarnoLixCallback() {
            @Override
            public void onResponse(Object response) {
                discoveredServices = (List<String>)response;
                finish(true);
            }
                  });
    }

    /**
     * Read by NsdTask when it starts, so the list is only complete if this task has already
     * finished.
     */
    public List<String> getDiscoveredServices() {
        return discoveredServices;
    }
}
