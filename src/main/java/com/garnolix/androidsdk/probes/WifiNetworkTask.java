/*
 * Captures a Wi-Fi snapshot of DHCP details, the current connection and nearby access points, and
 * reports it once. execute() registers a receiver for scan-result broadcasts and requests a scan
 * after the scan delay. After the task timeout it unregisters the receiver, then builds and sends
 * the snapshot from whatever results have arrived. When PII stripping is configured, access-point
 * BSSIDs are removed or masked before sending. A cancelled task finishes as failed instead of
 * reporting.
 */
package com.garnolix.androidsdk.probes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.garnolix.androidsdk.SafeBroadcastReceiver;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.WifiSnapshot;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WifiNetworkTask extends ReporterTask {
    private final ScanConfig config;
    /**
     * Keyed by BSSID, so repeated scan broadcasts replace an access point's entry rather than
     * duplicate it.
     */
    private final Map<String, ScanResult> scanResults = new HashMap<>();
    private WifiManager wifiManager;
    private BroadcastReceiver scanReceiver = new SafeBroadcastReceiver() {
        @Override
        public void handleReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                try {
                    // Any failure while reading scan results is swallowed, and the map keeps what
                    // it already had.
                    for (ScanResult scanResult : wifiManager.getScanResults()) {
                        scanResults.put(scanResult.BSSID, scanResult);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    public WifiNetworkTask(Context context, ScanConfig config, RealtimeClient resultStore) {
        super(context, resultStore, "WifiInformationTask");
        this.config = config;
    }

    @Override
    protected void execute() {
        if (isDone()) {
            return;
        }

        // Both timers below read this field, so it is set before they are scheduled.
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            getContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
        }
        // Only results broadcast before this timeout are included. If the scan delay is not
        // shorter than the timeout, the receiver is gone before the requested scan can report.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    getContext().unregisterReceiver(scanReceiver);
                } catch (Exception e) {
                }
                // Stops a second report if the task has already finished.
                if (isDone()) {
                    return;
                }

                if (isCancelled()) {
                    finish(false);
                    return;
                }

                WifiSnapshot snapshot =
                        new WifiSnapshot(
                                wifiManager.getDhcpInfo(),
                                wifiManager.getConnectionInfo(),
                                scanResults.values());

                // With a current network, its BSSID keeps its first 9 characters, the first three
                // octets and a colon, and gets 00:00:00, so aa:bb:cc:dd:ee:ff becomes
                // aa:bb:cc:00:00:00. Every other BSSID becomes null. Without a current network,
                // all BSSIDs are nulled.
                if (config.isStripPii()) {
                    if (snapshot.getCurrentNetwork() != null) {
                        for (WifiSnapshot.WifiNetwork2 network : snapshot.getNetworks()) {
                            if (network.bssid != null && network.bssid.equals(snapshot.getCurrentNetwork().bssid)) {
                                network.bssid = network.bssid.substring(0, 9) + "00:00:00";
                            } else {
                                network.bssid = null;
                            }
                        }
                    } else {
                        for (WifiSnapshot.WifiNetwork2 network : snapshot.getNetworks()) {
                            network.bssid = null;
                        }
                    }
                }

                getReporter().sendWifiInformationResult(snapshot);
                finish(true);
            }
        }, config.getWifiInformationTaskTimeoutMillis());

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // A SecurityException means no scan is requested, and the snapshot uses
                    // whatever results arrive otherwise.
                    wifiManager.startScan();
                } catch (SecurityException p) {
                    // No permission to scan
                }
            }
        }, config.getWifiInformationTaskScanDelayMillis());
    }
}
