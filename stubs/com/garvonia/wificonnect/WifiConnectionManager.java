/*
 * Stand-in for com.garvonia.wificonnect.WifiConnectionManager, a Wi-Fi helper library that is not
 * served (only its helpers.StringUtil is in the tree). It is a small working replacement on
 * Android's WifiManager and ConnectivityManager, with just the members the app calls: join a
 * network by SSID, optionally route this process through it, and report the outcome to a listener
 * on the main thread. abort() is what ServiceManager.stopNetworkManager calls.
 */
package com.garvonia.wificonnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garvonia.wificonnect.helpers.StringUtil;

import java.util.List;

/**
 * Joins the Wi-Fi network with a given SSID. From Android 10 on the network is requested with a
 * WifiNetworkSpecifier (the system asks the user, and the connection lasts while the request is
 * held, that is until abort()); before that the network is added as an open network and enabled.
 * While binding is enabled, the process is bound to the joined network, so that requests reach a
 * device on a network without internet.
 */
public class WifiConnectionManager {

    /**
     * Outcome of connectToAvailableSSID, called once on the main thread.
     */
    public interface ConnectionStateChangedListener {
        void onConnectionEstablished();

        void onConnectionError(String error);
    }

    /** How long a join may take before it is reported as failed. */
    private static final int CONNECT_TIMEOUT_MS = 30000;

    private static volatile boolean bindingEnabled;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConnectivityManager.NetworkCallback networkCallback;
    private BroadcastReceiver stateReceiver;
    private Runnable timeout;
    private boolean bound;

    public WifiConnectionManager(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Whether a joined network is also bound to this process (all managers share the setting).
     */
    public static void setBindingEnabled(boolean enabled) {
        bindingEnabled = enabled;
    }

    /**
     * Whether the phone's current Wi-Fi network has this SSID (quotes ignored).
     */
    public boolean isConnectedToSSID(String ssid) {
        if (StringUtil.isEmpty(ssid) || wifiManager == null) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && ssid.equals(StringUtil.trimQuotes(info.getSSID()));
    }

    /**
     * Joins the network with this SSID, which must be among the networks the phone sees, and
     * calls the listener once: established, or an error with its reason. A join still pending is
     * given up first.
     */
    public void connectToAvailableSSID(String ssid, ConnectionStateChangedListener listener) {
        abort();
        if (StringUtil.isEmpty(ssid)) {
            post(listener, "No network name given.");
            return;
        }
        if (wifiManager == null || connectivityManager == null || !wifiManager.isWifiEnabled()) {
            post(listener, "Wi-Fi is turned off.");
            return;
        }
        if (isConnectedToSSID(ssid)) {
            if (bindingEnabled) {
                bind(findWifiNetwork());
            }
            post(listener, null);
            return;
        }
        if (!isAvailable(ssid)) {
            post(listener, "The network " + ssid + " is not in range.");
            return;
        }
        timeout = () -> {
            abort();
            listener.onConnectionError("Could not join " + ssid + " in time.");
        };
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestNetwork(ssid, listener);
        } else {
            enableNetwork(ssid, listener);
        }
    }

    /**
     * Gives up a pending join, releases a requested network and undoes the binding made here.
     * Safe to call at any time and more than once.
     */
    public void abort() {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
        if (stateReceiver != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
            stateReceiver = null;
        }
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
            networkCallback = null;
        }
        if (bound) {
            bind(null);
            bound = false;
        }
    }

    private boolean isAvailable(String ssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(StringUtil.trimQuotes(result.SSID))) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private void requestNetwork(String ssid, ConnectionStateChangedListener listener) {
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid).build();
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                handler.post(() -> {
                    if (networkCallback != this) return;
                    established(network, listener);
                });
            }

            @Override
            public void onUnavailable() {
                handler.post(() -> {
                    if (networkCallback != this) return;
                    abort();
                    listener.onConnectionError("The network " + ssid + " could not be joined.");
                });
            }
        };
        networkCallback = callback;
        connectivityManager.requestNetwork(request, callback);
    }

    @SuppressWarnings("deprecation")
    private void enableNetwork(String ssid, ConnectionStateChangedListener listener) {
        int networkId = -1;
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration configuration : configured) {
                if (ssid.equals(StringUtil.trimQuotes(configuration.SSID))) {
                    networkId = configuration.networkId;
                }
            }
        }
        if (networkId == -1) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = "\"" + ssid + "\"";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(configuration);
        }
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            abort();
            post(listener, "The network " + ssid + " could not be added.");
            return;
        }
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected() && isConnectedToSSID(ssid)) {
                    established(findWifiNetwork(), listener);
                }
            }
        };
        context.registerReceiver(stateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        wifiManager.reconnect();
    }

    /** Ends a pending join as established; the network stays requested until abort(). */
    private void established(Network network, ConnectionStateChangedListener listener) {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        if (bindingEnabled) {
            bind(network);
        }
        listener.onConnectionEstablished();
    }

    private Network findWifiNetwork() {
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network;
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private void bind(Network network) {
        if (network == null && !bound) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(network);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
        bound = network != null;
    }

    /** Calls the listener on the main thread: established when error is null. */
    private void post(ConnectionStateChangedListener listener, String error) {
        handler.post(() -> {
            if (error == null) {
                listener.onConnectionEstablished();
            } else {
                listener.onConnectionError(error);
            }
        });
    }
}
