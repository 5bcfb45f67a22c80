package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.ArpScanner;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.Map;

/**
 * Scans the subnet's ARP entries and reports a map from address to hardware address. Later tasks
 * read the result through getHosts().
 */
public class ArpDiscoveryTask extends ReporterTask {

    private Map<String, String> hosts;
    private String subnet;

    private ScanConfig config;

    public ArpDiscoveryTask(Context context,
                            RealtimeClient reporter,
                            ScanConfig config,
                            String subnet) {
        super(context, reporter, "ARPDiscoveryTask");
        this.subnet = subnet;
        this.config = config;
    }

    @Override
    protected void execute() {
        new ArpScanner(subnet, config.getArpPingTimeoutMillis(),
                config.getArpMaxRuntimeMillis(),
                new GarnoLixCallback<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> result) {
                if (isCancelled()) {
                    finish(false);
                    return;
                }

                // Keeps the first 9 characters and zeroes the rest, e.g. "aa:bb:cc:dd:ee:ff"
                // becomes "aa:bb:cc:00:00:00".
                if (config.isStripPii()) {
                    for (String key : result.keySet()) {
                        // Replacing values of keys that already exist does not change the map's
                        // structure, so this loop is allowed during iteration.
                        result.put(key, result.get(key).substring(0, 9) + "00:00:00");
                    }
                }

                hosts = result;
                getReporter().sendArpCacheResult(hosts);
                finish(true);
            }
        }).start();
    }

    /**
     * Stays null until the scan has completed.
     */
    public Map<String, String> getHosts() {
        return hosts;
    }
}
