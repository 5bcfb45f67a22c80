/*
 * Browses NSD services for a merged set of types and reports every service found. The set joins
 * the configured types, the types found by an optional NsdServiceDiscoveryTask, and the
 * status-object targets; the LinkedHashSet drops duplicates and keeps that order. When the wrapper
 * calls back, each service is sent as an mDNS query result, the reporter is started, and the
 * results are kept for getResults().
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.NsdWrapper;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.LinkedHashSet;
import java.util.Set;

public class NsdTask extends ReporterTask {
    private NsdServiceDiscoveryTask discoveryTask;
    private ScanConfig settings;
    private Set<NsdWrapper.NsdService> results;

    public NsdTask(Context context, RealtimeClient reporter, ScanConfig settings) {
        super(context, reporter, "NsdTask");
        this.settings = settings;
    }

    /**
     * Must be set before execute(); its list is read once at that point, so types found after that
     * are not browsed.
     */
    public void setDiscoveryTask(NsdServiceDiscoveryTask discoveryTask) {
        this.discoveryTask = discoveryTask;
    }

    @Override
    protected void execute() {
        Logger.debug("NsdTask", "onConnected()");

        Set<String> services = new LinkedHashSet<>();

        services.addAll(this.settings.getNsdServiceTypes());
        if (this.discoveryTask != null) {
            services.addAll(this.discoveryTask.getDiscoveredServices());
        }
        services.addAll(this.settings.getStatusObjectTargets().getNsdTargets());

        NsdWrapper nsd = new NsdWrapper(getContext(), services, new GarnoLixCallback() {

            @Override
            public void onResponse(Object response) {
                Set<NsdWrapper.NsdService> results = (Set<NsdWrapper.NsdService>)response;

                if (isCancelled()) {
                    finish(false);
                    return;
                }

                Logger.debug("NsdTask", "complete: " + results.size());
                NsdTask.this.results = results;

                for (NsdWrapper.NsdService service : results) {
                    getReporter().sendMdnsQueryResult(service);
                }

                // The reporter is started only after all services have been sent and only when the
                // task was not cancelled.
                getReporter().start();
                finish(true);

            }


        });
        nsd.startDiscovery(this.settings.getNsdTaskTimeoutMillis(), this.settings.isNsdTaskRunTwice());
    }

    /**
     * Null until the callback has run, and it stays null if the task was cancelled first.
     */
    public Set<NsdWrapper.NsdService> getResults() {
        return this.results;
    }

}
