package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.HostnameResolver;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.List;
import java.util.Map;

/**
 * Looks up host names for the addresses found by the given ARP discovery task.
 */
public class ArpHostnameQueryTask extends ReporterTask {

    private String subnet;
    private ArpDiscoveryTask discoveryTask;

    public ArpHostnameQueryTask(Context context,
                                RealtimeClient reporter,
                                String subnet,
                                ArpDiscoveryTask discoveryTask) {
        super(context, reporter, "ARPHostnameQueryTask");
        this.subnet = subnet;
        this.discoveryTask = discoveryTask;
    }

    @Override
    protected void execute() {
        // The discovery task must have finished successfully first; otherwise getHosts() is null
        // and this throws. Running both in a sequential group ensures that.
        new HostnameResolver(getContext(),
                discoveryTask.getHosts().keySet(),
                subnet,
                new GarnoLixCallback<Map<String, List<String>>>() {
                    @Override
                    public void onResponse(Map<String, List<String>> result) {
                        // A result that arrives after cancel is not reported.
                        if (isCancelled()) {
                            finish(false);
                            return;
                        }

                        getReporter().sendIpToHostnameResult(result);
                        finish(true);
                    }
                }).resolve();
    }
}
