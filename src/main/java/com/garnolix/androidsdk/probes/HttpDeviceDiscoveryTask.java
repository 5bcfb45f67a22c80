package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.HttpDeviceDiscovery;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scans the subnet over HTTP. If ARP discovery is given and has finished, only its addresses are
 * scanned.
 */
public class HttpDeviceDiscoveryTask extends ReporterTask {

    private final ScanConfig config;
    private final String subnet;
    private final Context context;
    private List<HttpDeviceDiscovery.DiscoveredHost> devices;
    private HttpDeviceDiscovery scanner;
    private ArpDiscoveryTask discoveryTask;

    public HttpDeviceDiscoveryTask(Context context,
                                   RealtimeClient reporter,
                                   ScanConfig config,
                                   String subnet,
                                   ArpDiscoveryTask discoveryTask)
    {
        super(context, reporter, "HTTPDeviceDiscoveryTask");
        this.config = config;
        this.subnet = subnet;
        // Starts as an empty list, so getDevices() is never null before the scan completes.
        this.devices = new ArrayList<>();
        this.context = context;
        this.discoveryTask = discoveryTask;
    }

    @Override
    protected void execute() {
        if (isDone()) {
            return;
        }

        // Stays null when there is no ARP task or it has no result; the scanner then receives null
        // in place of an address set.
        Set<String> ips = null;

        if (discoveryTask != null) {
            Map<String, String> arpHosts = discoveryTask.getHosts();
            if (arpHosts != null) {
                ips = arpHosts.keySet();
            }
        }

        this.scanner = new HttpDeviceDiscovery(this.context, config,
                subnet, ips, new GarnoLixCallback<List<HttpDeviceDiscovery.DiscoveredHost>>() {
            @Override
            public void onResponse(List<HttpDeviceDiscovery.DiscoveredHost> result) {
                if (isCancelled()) {
                    finish(false);
                    return;
                }
                Logger.debug("HTTPDeviceDiscoveryTask", "complete: " + result.size());
                // Replaced only on success. After cancel the list stays empty.
                devices = result;
                finish(true);
            }
        });

        scanner.start();
    }

    public List<HttpDeviceDiscovery.DiscoveredHost> getDevices() {
        return this.devices;
    }
}
