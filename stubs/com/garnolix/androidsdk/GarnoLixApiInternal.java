/*
 * Stand-in for the garnolix SDK's GarnoLixApiInternal (a part of the SDK that is missing from its
 * files): the members its facade GarnoLixApi calls, written on the SDK's own classes. The backend
 * is reached through HttpApi at the setting garnolix.api.url (a Java system property; by default
 * http://127.0.0.1, this machine). runAnalysis/runQuickAnalysis check the device (Wi-Fi, location
 * permission and services, battery saver), fetch the scan config, register the client, open an
 * analysis, then run the SDK's tasks in three phases (those that need earlier results run later),
 * each phase's tasks at once, reporting to the handler as tasks finish. The router address the
 * tasks probe is the DHCP gateway, or the setting garnolix.gateway when it is set.
 */
package com.garnolix.androidsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.util.Pair;

import com.garnolix.androidsdk.client.ProxyClient;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.WifiSnapshot;
import com.garnolix.androidsdk.http.HttpApi;
import com.garnolix.androidsdk.probes.ArpDiscoveryTask;
import com.garnolix.androidsdk.probes.ArpHostnameQueryTask;
import com.garnolix.androidsdk.probes.BroadcastDiscoveryTask;
import com.garnolix.androidsdk.probes.ConnectivityCheckTask;
import com.garnolix.androidsdk.probes.DnsLookupTask;
import com.garnolix.androidsdk.probes.DnsQueryTask;
import com.garnolix.androidsdk.probes.HnapInformationTask;
import com.garnolix.androidsdk.probes.HttpDeviceDiscoveryTask;
import com.garnolix.androidsdk.probes.IdentifyTask;
import com.garnolix.androidsdk.probes.LocalDevicePingBlasterTask;
import com.garnolix.androidsdk.probes.MtrTask;
import com.garnolix.androidsdk.probes.NetworkMapTracerouteTask;
import com.garnolix.androidsdk.probes.NsdServiceDiscoveryTask;
import com.garnolix.androidsdk.probes.NsdTask;
import com.garnolix.androidsdk.probes.PingBlasterTask;
import com.garnolix.androidsdk.probes.ResolvedServicesCheckTask;
import com.garnolix.androidsdk.probes.RouterHttpTask;
import com.garnolix.androidsdk.probes.SpeedTestTask;
import com.garnolix.androidsdk.probes.SsdpQueryTask;
import com.garnolix.androidsdk.probes.StatusObjectFetchTask;
import com.garnolix.androidsdk.probes.TcpPortCheck;
import com.garnolix.androidsdk.probes.TracerouteTask;
import com.garnolix.androidsdk.probes.UdpPortCheck;
import com.garnolix.androidsdk.probes.UdpSessionTimeoutCheckTask;
import com.garnolix.androidsdk.probes.WifiNetworkTask;
import com.garnolix.androidsdk.storage.PreferenceStore;
import com.garnolix.androidsdk.tasks.ParallelTask;
import com.garnolix.androidsdk.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

class GarnoLixApiInternal {
    private static final String DEFAULT_API_URL = "http://127.0.0.1";
    /** The port the router's identity is asked about (its web interface). */
    private static final int ROUTER_PORT = 80;
    private static final String NSD_SERVICE_TYPES = "_services._dns-sd._udp";

    private final Context context;
    private final String apiKey;
    private final PreferenceStore preferences;
    private final UUID clientId;
    private final HttpApi httpApi;
    private final RealtimeClient realtimeClient;
    private final ProxyClient proxyClient;

    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private final Map<String, String> statusObjects = new LinkedHashMap<>();
    private final List<String> customIps = new ArrayList<>();
    private boolean checkForBatterySaver = true;
    private GarnoLixCallback<Pair<Double, Double>> speedTestCallback;

    private Analysis analysis;

    GarnoLixApiInternal(Context context, String apiKey) {
        this(context, apiKey, null);
    }

    GarnoLixApiInternal(Context context, String apiKey, UUID userId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiKey = apiKey;
        this.preferences = new PreferenceStore(this.context);
        if (userId != null) {
            preferences.saveClientId(userId);
            this.clientId = userId;
        } else {
            this.clientId = preferences.loadClientId();
        }
        String baseUrl = System.getProperty("garnolix.api.url", DEFAULT_API_URL);
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        this.httpApi = new HttpApi(this.context, baseUrl, apiKey);
        this.realtimeClient = new RealtimeClient(this.context, preferences, httpApi, apiKey, clientId);
        this.proxyClient = new ProxyClient(this.context, preferences, httpApi, apiKey, clientId);
    }

    String getUserId() {
        return clientId.toString();
    }

    void fetchServerInfo(GarnoLixCallback<JSONObject> callback) {
        httpApi.fetchConfig(callback);
    }

    private void sendUserProperty(String key, String value) {
        userProperties.put(key, value);
        Map<String, String> one = new HashMap<>();
        one.put(key, value);
        httpApi.sendUserProperties(clientId, one, null);
    }

    void setUsername(String username) {
        sendUserProperty("username", username);
    }

    void setEmail(String email) {
        sendUserProperty("email", email);
    }

    void setName(String firstname, String surname) {
        sendUserProperty("firstName", firstname);
        sendUserProperty("surname", surname);
    }

    void setCheckForBatterySaver(boolean check) {
        this.checkForBatterySaver = check;
    }

    /** Sends only which special characters the password holds, and its length. */
    void checkWiFiPasswordForSpecialCharacters(String password) {
        Set<String> special = new HashSet<>();
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                special.add(String.valueOf(c));
            }
        }
        httpApi.sendWifiPasswordDetails(clientId, special, password.length(), null);
    }

    void addStatusObject(String key, String value) {
        statusObjects.put(key, value);
    }

    void clearStatusObjects() {
        statusObjects.clear();
    }

    /** Gets (download, upload) Mbps after each analysis whose speed test produced them. */
    void setLocationCallback(GarnoLixCallback<Pair<Double, Double>> callback) {
        this.speedTestCallback = callback;
    }

    void setProxyClientHandler(GarnoLixProxyHandler handler) {
        proxyClient.setProxyHandler(handler);
    }

    void connectProxyClient() {
        proxyClient.connect(null);
    }

    void disconnectProxyClient() {
        proxyClient.disconnect();
    }

    void addCustomIp(String address) {
        customIps.add(address);
    }

    void trackPhoto(byte[] imageData, GarnoLixCallback<Boolean> callback) {
        httpApi.sendUserPhoto(clientId, imageData, callback);
    }

    void trackEvent(String tag) {
        httpApi.sendUserEvent(clientId, tag, null);
    }

    void generateUsername(GarnoLixCallback<String> callback) {
        httpApi.generateUsername(clientId, callback);
    }

    synchronized void destroy() {
        if (analysis != null) {
            analysis.stop("destroyed");
            analysis = null;
        }
        realtimeClient.disconnect();
        proxyClient.disconnect();
    }

    void runAnalysis(GarnoLixAnalysisHandler handler) {
        start(handler, false);
    }

    void runQuickAnalysis(GarnoLixAnalysisHandler handler) {
        start(handler, true);
    }

    private boolean hasPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isWifiConnected() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (wifiManager == null || connectivity == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isBatterySaverOn() {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && power.isPowerSaveMode();
    }

    /** The router the tasks probe: the setting garnolix.gateway, else the DHCP gateway. */
    private String gatewayAddress() {
        String setting = System.getProperty("garnolix.gateway");
        if (setting != null && !setting.isEmpty()) {
            return setting;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return WifiSnapshot.intToIp(wifiManager.getDhcpInfo().gateway);
    }

    private void start(final GarnoLixAnalysisHandler handler, final boolean quick) {
        synchronized (this) {
            if (analysis != null) {
                handler.onErrorAnalysisAlreadyRunning();
                return;
            }
            if (!isWifiConnected()) {
                handler.onErrorNoWifi();
                return;
            }
            final boolean locationPermissionDenied = !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            // The two boolean callbacks answer whether to go on without it.
            if (locationPermissionDenied && !handler.onMissingLocationPermission()) {
                return;
            }
            final boolean locationDisabled = !isLocationEnabled();
            if (locationDisabled && !handler.onLocationServicesDisabled()) {
                return;
            }
            final boolean batterySaverOn = isBatterySaverOn();
            if (checkForBatterySaver && batterySaverOn) {
                handler.onWarningBatterySaverOn();
            }
            analysis = new Analysis(handler, quick);
            analysis.begin(locationPermissionDenied, locationDisabled, batterySaverOn);
        }
    }

    private synchronized void ended(Analysis finished) {
        if (analysis == finished) {
            analysis = null;
        }
    }

    /** One run: its handler, its tasks and their progress. */
    private class Analysis {
        private final GarnoLixAnalysisHandler handler;
        private final boolean quick;
        private final Handler callbackHandler = GarnoLixCallback.getHandler();
        private final List<List<Task>> phases = new ArrayList<>();
        private final List<Task> allTasks = new ArrayList<>();
        private Timer deadline;
        private SpeedTestTask speedTestTask;
        private int finishedTasks = 0;
        private boolean stopped = false;

        Analysis(GarnoLixAnalysisHandler handler, boolean quick) {
            this.handler = handler;
            this.quick = quick;
        }

        void begin(final boolean locationPermissionDenied, final boolean locationDisabled, final boolean batterySaverOn) {
            handler.onAnalysisStarted();
            httpApi.fetchConfig(new GarnoLixCallback<JSONObject>() {
                @Override
                public void onResponse(final JSONObject config) {
                    if (config == null) {
                        fail().onErrorNoInternetConnection();
                        return;
                    }
                    registerClient(new GarnoLixCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean registered) {
                            if (!registered) {
                                fail().onErrorInvalidApiKey();
                                return;
                            }
                            httpApi.fetchAnalysisId(clientId, UUID.randomUUID().toString(), quick,
                                    locationPermissionDenied, locationDisabled, batterySaverOn,
                                    new GarnoLixCallback<String>() {
                                        @Override
                                        public void onResponse(String analysisId) {
                                            if (analysisId == null) {
                                                // The config came, so the server refused this key.
                                                fail().onErrorInvalidApiKey();
                                                return;
                                            }
                                            runTasks(config, analysisId);
                                        }
                                    });
                        }
                    });
                }
            });
        }

        private GarnoLixAnalysisHandler fail() {
            ended(this);
            return handler;
        }

        private void registerClient(final GarnoLixCallback<Boolean> callback) {
            if (preferences.isClientCreated(apiKey)) {
                callback.onResponse(true);
                return;
            }
            httpApi.createClient(clientId, new GarnoLixCallback<Boolean>() {
                @Override
                public void onResponse(Boolean created) {
                    if (created) {
                        preferences.saveClientCreated(apiKey, true);
                    }
                    callback.onResponse(created);
                }
            });
        }

        private void runTasks(JSONObject json, String analysisId) {
            ScanConfig config = new ScanConfig();
            config.applyConfig(json);
            if (quick) {
                config.applyQuickScanConfig();
            }
            realtimeClient.setMaskAddresses(config.isStripPii());
            realtimeClient.setSessionId(analysisId);
            buildPhases(config);

            deadline = new Timer();
            deadline.schedule(new TimerTask() {
                @Override
                public void run() {
                    callbackHandler.post(new SafeRunnable() {
                        @Override
                        public void execute() {
                            stop("max-scan-time");
                        }
                    });
                }
            }, config.getMaxScanTimeMillis());
            runPhase(0);
        }

        private void buildPhases(ScanConfig config) {
            Context c = context;
            RealtimeClient r = realtimeClient;
            String gateway = gatewayAddress();
            List<Task> first = new ArrayList<>();
            List<Task> second = new ArrayList<>();
            List<Task> third = new ArrayList<>();

            if (config.isWifiInformationEnabled()) first.add(new WifiNetworkTask(c, config, r));
            if (config.isConnectivityCheckEnabled()) first.add(new ConnectivityCheckTask(c, r, config));
            if (config.isDnsEnabled()) first.add(new DnsLookupTask(c, r, config));
            if (config.isDnsQueryEnabled()) first.add(new DnsQueryTask(c, r, config));
            if (config.isPingBlasterEnabled()) first.add(new PingBlasterTask(c, r, config));
            if (config.isTracerouteEnabled()) first.add(new TracerouteTask(c, r, config));
            if (config.isMtrTaskEnabled()) first.add(new MtrTask(c, r, config));
            if (config.isNetworkMapTracerouteEnabled()) first.add(new NetworkMapTracerouteTask(c, r, config));
            if (config.isSpeedTestEnabled()) first.add(speedTestTask = new SpeedTestTask(c, r, config));
            if (config.isIdentifyEnabled()) first.add(new IdentifyTask(c, r, gateway, ROUTER_PORT));
            if (config.isTcpPortCheckEnabled()) first.add(new TcpPortCheck(c, r, config));
            if (config.isUdpPortCheckEnabled()) first.add(new UdpPortCheck(c, r, config));
            if (config.isUdpSessionTimeoutCheckEnabled()) first.add(new UdpSessionTimeoutCheckTask(c, r, config));
            if (config.isRouterHttpEnabled()) first.add(new RouterHttpTask(c, r, gateway));
            if (config.isHnapInformationTaskEnabled()) first.add(new HnapInformationTask(c, r, config, gateway));

            ArpDiscoveryTask arp = null;
            if (config.isArpDiscoveryEnabled()) first.add(arp = new ArpDiscoveryTask(c, r, config, gateway));
            SsdpQueryTask ssdp = null;
            if (config.isSsdpEnabled()) first.add(ssdp = new SsdpQueryTask(c, r, config, gateway));
            BroadcastDiscoveryTask broadcast = null;
            if (config.isBroadcastDiscoveryEnabled()) first.add(broadcast = new BroadcastDiscoveryTask(c, r, config));
            NsdTask nsd = null;
            if (config.isNsdEnabled()) {
                NsdServiceDiscoveryTask types = new NsdServiceDiscoveryTask(c, r, NSD_SERVICE_TYPES, config);
                first.add(types);
                nsd = new NsdTask(c, r, config);
                nsd.setDiscoveryTask(types);
                second.add(nsd);
            }
            HttpDeviceDiscoveryTask http = null;
            if (config.isHttpDeviceDiscoveryEnabled()) second.add(http = new HttpDeviceDiscoveryTask(c, r, config, gateway, arp));
            if (arp != null && config.isArpHostnameQueryEnabled()) second.add(new ArpHostnameQueryTask(c, r, gateway, arp));

            if (config.isLocalDevicePingBlasterEnabled()) {
                third.add(new LocalDevicePingBlasterTask(c, r, config, ssdp, nsd, http, arp, broadcast, gateway, customIps));
            }
            if (config.isStatusObjectFetchEnabled()) {
                third.add(new StatusObjectFetchTask(c, r, config, preferences, ssdp, nsd, http, new HashMap<>(statusObjects)));
            }
            if (ssdp != null && config.isWanSoapTaskEnabled()) {
                third.add(new ResolvedServicesCheckTask(c, r, config, ssdp, gateway));
            }

            for (List<Task> phase : new List[]{first, second, third}) {
                if (!phase.isEmpty()) {
                    phases.add(phase);
                    allTasks.addAll(phase);
                }
            }
            for (Task task : allTasks) {
                task.addCallback(new GarnoLixCallback<Pair<Task, Boolean>>() {
                    @Override
                    public void onResponse(Pair<Task, Boolean> result) {
                        taskFinished(result.first, result.second);
                    }
                });
            }
        }

        private void taskFinished(Task task, boolean success) {
            Logger.info("GarnoLixApi", "task finished", task.getName(), String.valueOf(success));
            if (stopped) {
                return;
            }
            finishedTasks++;
            handler.onAnalysisProgress(100f * finishedTasks / allTasks.size(), finishedTasks);
        }

        /** Runs the tasks of one phase together; the next phase starts when all have finished. */
        private void runPhase(final int index) {
            if (stopped) {
                return;
            }
            if (index >= phases.size()) {
                complete();
                return;
            }
            ParallelTask phase = new ParallelTask(context, "Phase" + (index + 1));
            for (Task task : phases.get(index)) {
                phase.addTask(task);
            }
            phase.addCallback(new GarnoLixCallback<Pair<Task, Boolean>>() {
                @Override
                public void onResponse(Pair<Task, Boolean> result) {
                    runPhase(index + 1);
                }
            });
            phase.run();
        }

        private void complete() {
            if (stopped) {
                return;
            }
            stopped = true;
            deadline.cancel();
            if (speedTestTask != null && speedTestTask.getSpeedResult() != null && speedTestCallback != null) {
                speedTestCallback.onResponse(speedTestTask.getSpeedResult());
            }
            realtimeClient.finishAnalysis();
            realtimeClient.disconnect();
            final boolean[] persisted = {false};
            httpApi.setDrainCallback(new GarnoLixCallback<Void>() {
                @Override
                public void onResponse(Void nothing) {
                    if (!persisted[0]) {
                        persisted[0] = true;
                        httpApi.setDrainCallback(null);
                        handler.onDataPersisted();
                    }
                }
            });
            realtimeClient.complete();
            ended(this);
            handler.onAnalysisComplete();
        }

        /** Ends the run early: tasks still running are cancelled and the server is told why. */
        void stop(String reason) {
            if (stopped) {
                return;
            }
            Logger.info("GarnoLixApi", "analysis stopped", reason);
            if ("max-scan-time".equals(reason)) {
                // Out of time: whatever has not finished is cancelled (a cancelled reporting task
                // tells no one), and the run completes with what was sent.
                for (Task task : allTasks) {
                    task.cancel();
                }
                complete();
                return;
            }
            stopped = true;
            if (deadline != null) {
                deadline.cancel();
            }
            for (Task task : allTasks) {
                task.cancel();
            }
            realtimeClient.sendAnalysisTerminated(reason);
            ended(this);
        }
    }
}
