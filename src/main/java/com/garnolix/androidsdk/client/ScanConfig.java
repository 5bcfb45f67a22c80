/*
 * Holds the settings for a network scan: which diagnostic and discovery tasks run, what they
 * target, and their time and count limits. Field initializers and the constructor's fixed SSDP
 * search targets supply the starting values. applyConfig overlays a JSONObject on top of them.
 * Scalar keys replace a setting only when present, most list and set keys append to what is
 * already there, and a few keys replace their collection outright. applyConfig also keeps a nested
 * "quickScanConfig" object that applyQuickScanConfig later feeds back through applyConfig. Task
 * code reads the result through getters that hand out the live fields, and through small inner
 * classes describing DNS lookups, connectivity checks, broadcast probes, TCP identification
 * entries and network map traceroutes.
 */
package com.garnolix.androidsdk.client;

import com.garnolix.androidsdk.helpers.SpeedTester;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanConfig {

    /**
     * Task switches are on by default except the UDP session timeout check and the MTR task.
     * applyConfig sets each one from a generic key and then from an android-prefixed key, so the
     * prefixed key decides when both are present.
     */
    private boolean speedTestEnabled = true;
    private boolean pingBlasterEnabled = true;
    private boolean identifyEnabled = true;
    private boolean dnsEnabled = true;
    private boolean dnsQueryEnabled = true;
    private boolean connectivityCheckEnabled = true;
    private boolean tracerouteEnabled = true;
    private boolean wifiInformationEnabled = true;
    private boolean ssdpEnabled = true;
    private boolean nsdEnabled = true;
    private boolean httpDeviceDiscoveryEnabled = true;
    private boolean arpDiscoveryEnabled = true;
    private boolean arpHostnameQueryEnabled = true;
    private boolean routerHttpEnabled = true;
    private boolean statusObjectFetchEnabled = true;
    private boolean wanSoapTaskEnabled = true;
    private boolean localDevicePingBlasterEnabled = true;
    private boolean tcpPortCheckEnabled = true;
    private boolean udpPortCheckEnabled = true;
    private boolean udpSessionTimeoutCheckEnabled = false;
    private boolean mtrTaskEnabled = false;
    private boolean networkMapTracerouteEnabled = true;
    private boolean broadcastDiscoveryEnabled = true;
    private boolean hnapInformationTaskEnabled = true;

    /**
     * Read from "stripPii" and off unless a configuration turns it on.
     */
    private boolean stripPii = false;

    /**
     * Filled by applyConfig from "tracerouteList". When that key is absent, the hostname field is
     * appended instead, so every call adds at least one entry.
     */
    private List<String> tracerouteTargets = new ArrayList<>();
    /**
     * Unlike most collections here, this list is replaced whenever "dnsLookupList" is present.
     * Otherwise it gets one default entry from hostname, and only while it is still empty.
     */
    private List<DnsLookup> dnsLookups = new ArrayList<>();
    /**
     * These DNS check values stay until "dnsServer", "dnsURLToResolve" or "dnsExpectedResult"
     * replaces them. Each read uses the current value as its fallback, so an absent key leaves the
     * value unchanged.
     */
    private String dnsServer = "8.8.8.8";
    private String dnsUrlToResolve = "1234.netcheck.example";
    private String dnsExpectedResult = "1.2.3.4";
    /**
     * Replaced as a whole whenever "connectivityChecks" is present, so a later configuration drops
     * the checks from an earlier one.
     */
    private List<ConnectivityCheck> connectivityChecks = new ArrayList<>();
    /**
     * The timeout and retry count apply to the connectivity checks as a group, and each is
     * replaced only when its own key is present.
     */
    private int connectivityCheckTimeoutMillis = 5000;
    private int connectivityCheckRetries = 1;

    /**
     * Stays null until a configuration supplies "hostname". It seeds the default DNS lookup and
     * the traceroute target when their list keys are missing.
     */
    private String hostname;
    /**
     * Starts with the seven targets added by the constructor. Configured targets are added next to
     * them, and the Set keeps repeated strings only once.
     */
    private Set<String> ssdpSearchTargets = new HashSet<>();
    private Set<String> localDevicePingSearchStrings = new HashSet<>();
    private Set<String> nsdServiceTypes = new HashSet<>();
    private Set<String> nsdServiceNameFilters = new HashSet<>();
    private Set<String> arpPrefixFilters = new HashSet<>();
    /**
     * ARP probe timing, replaced only by "arpPingTimeoutMillis" and "arpMaxRuntimeMillis".
     */
    private int arpPingTimeoutMillis = 100;
    private int arpMaxRuntimeMillis = 10000;

    private int nsdDiscoveryTaskTimeoutMillis = 10000;
    private int nsdTaskTimeoutMillis = 20000;
    /**
     * NSD discovery runs with these limits; the run-twice flag defaults to true.
     */
    private boolean nsdTaskRunTwice = true;
    private int ssdpQueryTaskMaxScanTimeMillis = 90000;
    private int ssdpQueryTaskMaxFetchTimeMillis = 15000;

    /**
     * Empty until applyConfig adds hosts from one of the ping blaster hostname keys or the
     * built-in fallback host. Hosts are appended and never removed.
     */
    private List<String> pingBlasterHostnames = new ArrayList<>();
    private int pingBlasterTaskMaxMillis = 180000;
    private int pingBlasterTaskMinPings = 200;
    private int pingBlasterTaskMaxPings = 500;
    private int pingBlasterTaskTimeoutSeconds = 3;
    private int pingBlasterTaskDelayMillis = 50;
    private int pingBlasterProgressGroup = 15;

    private int localDevicePingBlasterTaskMaxMillis = 60000;
    /**
     * Only one of these two limits is copied into localDevicePingBlasterTaskMaxMillis. It is the
     * first when HTTP device discovery is enabled and has a regex, and the second otherwise; with
     * the defaults that is 60000 or 120000 ms.
     */
    private int localDevicePingBlasterTaskMaxWithHttpDeviceDiscoveryMillis = 60000;
    private int localDevicePingBlasterTaskMaxWithoutHttpDeviceDiscoveryMillis = 120000;
    private int localDevicePingBlasterTaskMinPings = 50;
    private int localDevicePingBlasterTaskMaxPings = 150;
    private int localDevicePingBlasterTaskTimeoutSeconds = 3;
    private int localDevicePingBlasterTaskDelayMillis = 50;
    private int localDevicePingBlasterTaskTargetsPerBatch = 6;
    /**
     * Flags for the local ping blaster, read from "localDevicePingBlasterPingGateway" and
     * "localDevicePingBlasterTCPPingEnabled". Gateway pinging is on by default and TCP pinging
     * off.
     */
    private boolean localDevicePingGateway = true;
    private boolean localDevicePingTcpPingEnabled = false;


    private int wifiInformationTaskTimeoutMillis = 60000;
    private int wifiInformationTaskScanDelayMillis = 30000;

    private int tracerouteTaskMaxHops = 30;
    private int tracerouteTaskTimeoutMillis = 10000;
    private int tracerouteRetryDelayMillis = 2000;
    private int tracerouteCount = 5;
    private int tracerouteMaxConcurrent = 5;

    /**
     * The nested configuration captured by the latest applyConfig call. It is null when that
     * call's JSON had no "quickScanConfig" object.
     */
    private JSONObject quickScanConfig;

    private String httpDeviceDiscoveryPrefix = "http://";
    private String httpDeviceDiscoveryPath = "/";
    /**
     * Null by default. While it stays null, the local ping blaster gets the longer of its two time
     * limits, chosen at the end of applyConfig.
     */
    private String httpDeviceDiscoveryRegex = null;
    /**
     * Held as a double because applyConfig reads it with optDouble, unlike the integer timeouts
     * around it.
     */
    private double httpDeviceDiscoveryTimeoutMillis = 1000;

    /**
     * Both port sets grow across applyConfig calls. A port listed in two configurations is stored
     * once.
     */
    private Set<Integer> tcpPortsToCheck = new HashSet<>();
    private Set<Integer> udpPortsToCheck = new HashSet<>();
    private int tcpPortCheckTaskMaxTimeMillis = 240000;
    private int udpPortCheckTaskMaxTimeMillis = 240000;

    private int speedTestMaxTimeMillis = 45000;

    private int wanSoapMaxQueries = 6;
    private int wanSoapQueryDelayMillis = 15000;
    private int wanSoapTaskInitialDelayMillis = 0;

    /**
     * Both "statusObjectTargets" and "clientStatusObjectTargets" are loaded into this single
     * DiscoveryConfig instance, which lives as long as this object.
     */
    private DiscoveryConfig statusObjectTargets = new DiscoveryConfig();
    private boolean statusObjectFetchRetryEnabled = true;
    private boolean pingAllDevicesOnLan = false;

    /**
     * NetworkMapTraceroute doesn't override equals or hashCode, so this set compares entries by
     * identity. Every entry added is kept, even one with the same ip, name and ttl as another.
     */
    private Set<NetworkMapTraceroute> networkMapTraceroutes = new HashSet<>();

    private List<BroadcastDiscovery> broadcastDiscoveryDefinitions = new ArrayList<>();
    private List<TcpDeviceIdentification> tcpDeviceIdentificationDefinitions = new ArrayList<>();
    private int tcpDeviceIdentificationTimeoutMillis = 1000;

    /**
     * The HNAP lists are appended to on each call that supplies their keys and are never cleared.
     */
    private List<String> hnapAuthCombos = new ArrayList<>();
    private List<String> hnapMethods = new ArrayList<>();
    private int hnapTimeoutMillis = 25000;
    private int hnapHttpTimeoutMillis = 4000;

    /**
     * Filled from "customSpeedTestServerList". Each call that carries the key appends its servers
     * after any added earlier.
     */
    private List<SpeedTester.TestServer> customSpeedTestServers = new ArrayList<>();

    /**
     * Settings for the UDP session timeout check, whose switch is off unless a configuration
     * enables it.
     */
    private int udpSessionTimeoutMaxTimeoutMillis = 180000;
    private int udpSessionTimeoutFirstInterval = 1;
    private int udpSessionTimeoutSecondInterval = 10;
    private int udpSessionTimeoutDividingValue = 60;
    private int udpSessionTimeoutEarlyTerminationCount = 20;

    /**
     * Overall scan limit, changed only when "maxScanTimeMillis" is present.
     */
    private int maxScanTimeMillis = 270000;

    /**
     * Like every collection getter here, this returns the field itself, so a caller that modifies
     * the result changes this configuration.
     */
    public Set<String> getLocalDevicePingSearchStrings() {
        return localDevicePingSearchStrings;
    }

    public int getSsdpQueryTaskMaxScanTimeMillis() {
        return ssdpQueryTaskMaxScanTimeMillis;
    }

    public int getSsdpQueryTaskMaxFetchTimeMillis() {
        return ssdpQueryTaskMaxFetchTimeMillis;
    }

    public List<ConnectivityCheck> getConnectivityChecks() {
        return connectivityChecks;
    }

    public int getConnectivityCheckTimeoutMillis() {
        return connectivityCheckTimeoutMillis;
    }

    public int getConnectivityCheckRetries() {
        return connectivityCheckRetries;
    }

    public Set<String> getNsdServiceTypes() {
        return nsdServiceTypes;
    }

    public Set<String> getNsdServiceNameFilters() {
        return nsdServiceNameFilters;
    }

    public int getNsdDiscoveryTaskTimeoutMillis() {
        return nsdDiscoveryTaskTimeoutMillis;
    }

    public int getNsdTaskTimeoutMillis() {
        return nsdTaskTimeoutMillis;
    }

    public boolean isNsdTaskRunTwice() {
        return nsdTaskRunTwice;
    }

    /**
     * Holds hosts in the order they were added across all applyConfig calls.
     */
    public List<String> getPingBlasterHostnames() {
        return pingBlasterHostnames;
    }

    public int getPingBlasterTaskMaxMillis() {
        return pingBlasterTaskMaxMillis;
    }

    public int getPingBlasterTaskMinPings() {
        return pingBlasterTaskMinPings;
    }

    public int getPingBlasterTaskMaxPings() {
        return pingBlasterTaskMaxPings;
    }

    public int getPingBlasterTaskTimeoutSeconds() {
        return pingBlasterTaskTimeoutSeconds;
    }

    public int getPingBlasterTaskDelayMillis() {
        return pingBlasterTaskDelayMillis;
    }

    /**
     * After any applyConfig call, this is the limit selected from the with- and
     * without-HTTP-discovery values. Before any call, it is the field default of 60000.
     */
    public int getLocalDevicePingBlasterTaskMaxMillis() {
        return localDevicePingBlasterTaskMaxMillis;
    }

    public int getLocalDevicePingBlasterTaskTargetsPerBatch() {
        return localDevicePingBlasterTaskTargetsPerBatch;
    }

    public int getLocalDevicePingBlasterTaskMinPings() {
        return localDevicePingBlasterTaskMinPings;
    }

    public int getLocalDevicePingBlasterTaskMaxPings() {
        return localDevicePingBlasterTaskMaxPings;
    }

    public int getLocalDevicePingBlasterTaskTimeoutSeconds() {
        return localDevicePingBlasterTaskTimeoutSeconds;
    }

    public int getLocalDevicePingBlasterTaskDelayMillis() {
        return localDevicePingBlasterTaskDelayMillis;
    }

    public boolean isLocalDevicePingGateway() {
        return localDevicePingGateway;
    }

    public boolean isLocalDevicePingTcpPingEnabled() {
        return localDevicePingTcpPingEnabled;
    }

    public boolean isPingAllDevicesOnLan() {
        return pingAllDevicesOnLan;
    }

    /**
     * Overlays the nested configuration stored by the last applyConfig call on the current
     * settings, and does nothing when none was stored. applyConfig first reassigns quickScanConfig
     * from its argument, so this call replaces the stored object with the nested object's own
     * "quickScanConfig" entry, or with null. A second call therefore applies something only if
     * that inner entry existed.
     */
    public void applyQuickScanConfig() {
        if(quickScanConfig != null) {
            applyConfig(quickScanConfig);
        }
    }

    /**
     * Overlays the settings in json onto this object; a null argument changes nothing. Scalars are
     * read with optInt, optBoolean, optString or optDouble using the current value as fallback, so
     * absent keys keep their value and repeated calls layer configurations. Arrays are read inside
     * try blocks whose JSONException is printed or ignored. A bad element stops only that one
     * array, keeps the entries read before it, and lets the rest of the method continue.
     */
    public void applyConfig(JSONObject json) {
        if (json == null) return;

        // Reassigned on every call, so a configuration without "quickScanConfig" clears any object
        // stored by an earlier call.
        quickScanConfig = json.optJSONObject("quickScanConfig");

        // Search strings, SSDP targets, NSD types and filters, ARP prefixes and ports are all
        // added into sets. They accumulate over calls, and duplicates collapse.
        if(json.has("localDevicePingBlasterTaskSearchStringList")) {
            try {
                JSONArray arr = json.getJSONArray("localDevicePingBlasterTaskSearchStringList");
                for(int i = 0; i < arr.length(); i++) {
                    localDevicePingSearchStrings.add(arr.getString(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(json.has("ssdpQueryTaskSearchTargetList")) {
            try {
                JSONArray arr = json.getJSONArray("ssdpQueryTaskSearchTargetList");
                for(int i = 0; i < arr.length(); i++) {
                    ssdpSearchTargets.add(arr.getString(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(json.has("connectivityChecks")) {
            try {
                // The list is replaced before parsing begins. If an element lacks "location" or
                // "url", getString throws, and the list keeps only the checks parsed before that
                // element.
                connectivityChecks = new ArrayList<>();
                JSONArray arr = json.getJSONArray("connectivityChecks");
                for(int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // An absent "successMatch" passes null, which the ConnectivityCheck
                    // constructor turns into "netcheck".
                    ConnectivityCheck check = new ConnectivityCheck(
                            obj.getString("location"),
                            obj.getString("url"),
                            obj.optString("successMatch", null)
                            );
                    connectivityChecks.add(check);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        connectivityCheckTimeoutMillis = json.optInt("connectivityCheckTimeoutMillis", connectivityCheckTimeoutMillis);
        connectivityCheckRetries = json.optInt("connectivityCheckRetries", connectivityCheckRetries);

        // The single "nsdTaskServiceType" value and the entries of "nsdTaskServiceTypeList" both
        // go into the same set, so a configuration may use either key or both.
        String serviceType = json.optString("nsdTaskServiceType", null);
        if(serviceType != null) {
            nsdServiceTypes.add(serviceType);
        }

        if(json.has("nsdTaskServiceTypeList")) {
            try {
                JSONArray arr = json.getJSONArray("nsdTaskServiceTypeList");
                for(int i = 0; i < arr.length(); i++) {
                    nsdServiceTypes.add(arr.getString(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(json.has("nsdAcceptedServiceNameFilterList")) {
            try {
                JSONArray arr = json.getJSONArray("nsdAcceptedServiceNameFilterList");
                for(int i = 0; i < arr.length(); i++) {
                    nsdServiceNameFilters.add(arr.getString(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(json.has("arpPrefixFilterList")) {
            try {
                JSONArray arr = json.getJSONArray("arpPrefixFilterList");
                for(int i = 0; i < arr.length(); i++) {
                    arpPrefixFilters.add(arr.getString(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        arpPingTimeoutMillis = json.optInt("arpPingTimeoutMillis", arpPingTimeoutMillis);
        arpMaxRuntimeMillis = json.optInt("arpMaxRuntimeMillis", arpMaxRuntimeMillis);

        dnsServer = json.optString("dnsServer", dnsServer);
        dnsUrlToResolve = json.optString("dnsURLToResolve", dnsUrlToResolve);
        dnsExpectedResult = json.optString("dnsExpectedResult", dnsExpectedResult);

        ssdpQueryTaskMaxScanTimeMillis = json.optInt("ssdpQueryTaskMaxScanTimeMillis", ssdpQueryTaskMaxScanTimeMillis);
        ssdpQueryTaskMaxFetchTimeMillis = json.optInt("ssdpQueryTaskMaxFetchTimeMillis", ssdpQueryTaskMaxFetchTimeMillis);

        httpDeviceDiscoveryPrefix = json.optString("httpDeviceDiscoveryPrefix", httpDeviceDiscoveryPrefix);
        httpDeviceDiscoveryPath = json.optString("httpDeviceDiscoveryPath", httpDeviceDiscoveryPath);
        httpDeviceDiscoveryRegex = json.optString("httpDeviceDiscoveryRegex", httpDeviceDiscoveryRegex);
        httpDeviceDiscoveryTimeoutMillis = json.optDouble("httpDeviceDiscoveryTimeoutMillis", httpDeviceDiscoveryTimeoutMillis);

        if(json.has("tcpPortsToCheck")) {
            try {
                JSONArray arr = json.getJSONArray("tcpPortsToCheck");
                for(int i = 0; i < arr.length(); i++) {
                    tcpPortsToCheck.add(arr.getInt(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(json.has("udpPortsToCheck")) {
            try {
                JSONArray arr = json.getJSONArray("udpPortsToCheck");
                for(int i = 0; i < arr.length(); i++) {
                    udpPortsToCheck.add(arr.getInt(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Both keys are loaded into the same DiscoveryConfig, this one first. How a second load
        // combines with the first depends on DiscoveryConfig.load.
        if(json.has("statusObjectTargets")) {
            try {
                statusObjectTargets.load(json.getJSONObject("statusObjectTargets"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(json.has("clientStatusObjectTargets")) {
            try {
                statusObjectTargets.load(json.getJSONObject("clientStatusObjectTargets"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(json.has("networkMapTraceroutes")) {
            try {
                JSONArray arr = json.getJSONArray("networkMapTraceroutes");
                for(int i = 0; i < arr.length(); i++) {
                    // Each entry needs "ip", "name" and "ttl". A missing one throws and ends the
                    // loop, keeping the earlier entries, and the exception is dropped without
                    // output.
                    JSONObject entry = arr.getJSONObject(i);
                    networkMapTraceroutes.add(new NetworkMapTraceroute(
                            entry.getString("ip"),
                            entry.getString("name"),
                            entry.getInt("ttl")));
                }
            } catch (JSONException ex) {
            }
        }

        if(json.has("broadcastDiscoveryDefinitions")) {
            try {
                JSONArray arr = json.getJSONArray("broadcastDiscoveryDefinitions");
                for(int i = 0; i < arr.length(); i++) {
                    JSONObject entry = arr.getJSONObject(i);
                    // Missing fields fall back to source port 0, no port reuse, destination port
                    // 1234, an empty message, a 1000 ms send interval and a 5000 ms timeout. The
                    // response match uses the one-argument optString, which yields an empty string
                    // when absent.
                    broadcastDiscoveryDefinitions.add(new BroadcastDiscovery(
                            entry.optInt("sourcePort", 0),
                            entry.optBoolean("reusePort", false),
                            entry.optInt("destinationPort", 1234),
                            entry.optString("base64Message",""),
                            entry.optString("base64ResponseMatch"),
                            entry.optInt("sendIntervalMillis", 1000),
                            entry.optInt("timeoutMillis", 5000)
                    ));
                }
            } catch (JSONException ex) {
            }
        }

        if(json.has("tcpDeviceIdentificationDefinitions")) {
            try {
                JSONArray arr = json.getJSONArray("tcpDeviceIdentificationDefinitions");
                for(int i = 0; i < arr.length(); i++) {
                    JSONObject entry = arr.getJSONObject(i);

                    // This instance is built only to check the values. An entry is kept when its
                    // port is positive and its identifier non-empty, so {"port": 80} with no
                    // identifier, or {"port": 0, "identifier": "x"}, is skipped.
                    TcpDeviceIdentification defn = new TcpDeviceIdentification(
                            entry.optInt("port", 0),
                            entry.optString("identifier", "")
                    );

                    if(defn.port > 0 && !defn.identifier.isEmpty()) {
                        tcpDeviceIdentificationDefinitions.add(new TcpDeviceIdentification(
                                entry.optInt("port"),
                                entry.optString("identifier")
                        ));
                    }
                }
            } catch (JSONException ex) {
            }
        }

        // Retry for the status object fetch defaults to on and is replaced only when
        // "statusObjectFetchTaskRetryEnabled" is present.
        statusObjectFetchRetryEnabled = json.optBoolean("statusObjectFetchTaskRetryEnabled", statusObjectFetchRetryEnabled);
        speedTestMaxTimeMillis = json.optInt("speedTestMaxTimeMillis", speedTestMaxTimeMillis);

        wanSoapMaxQueries = json.optInt("wanSoapMaxQueries", wanSoapMaxQueries);
        wanSoapQueryDelayMillis = json.optInt("wanSoapQueryDelayMillis", wanSoapQueryDelayMillis);
        wanSoapTaskInitialDelayMillis = json.optInt("wanSoapTaskInitialDelayMillis", wanSoapTaskInitialDelayMillis);

        // Generic switch keys are read first. The android-prefixed block below reads the same
        // fields with the just-set value as its fallback. For example, "speedTestEnabled": true
        // together with "androidSpeedTestEnabled": false ends as false.
        speedTestEnabled = json.optBoolean("speedTestEnabled", speedTestEnabled);
        pingBlasterEnabled = json.optBoolean("pingBlasterEnabled", pingBlasterEnabled);
        identifyEnabled = json.optBoolean("identifyEnabled", identifyEnabled);
        dnsEnabled = json.optBoolean("dnsEnabled", dnsEnabled);
        dnsQueryEnabled = json.optBoolean("dnsQueryEnabled", dnsQueryEnabled);
        connectivityCheckEnabled = json.optBoolean("connectivityCheckEnabled", connectivityCheckEnabled);
        tracerouteEnabled = json.optBoolean("tracerouteEnabled", tracerouteEnabled);
        wifiInformationEnabled = json.optBoolean("wifiInformationEnabled", wifiInformationEnabled);
        ssdpEnabled = json.optBoolean("ssdpEnabled", ssdpEnabled);
        nsdEnabled = json.optBoolean("nsdEnabled", nsdEnabled);
        httpDeviceDiscoveryEnabled = json.optBoolean("httpDeviceDiscoveryEnabled", httpDeviceDiscoveryEnabled);
        arpDiscoveryEnabled = json.optBoolean("arpDiscoveryEnabled", arpDiscoveryEnabled);
        arpHostnameQueryEnabled = json.optBoolean("arpHostnameQueryEnabled3", arpHostnameQueryEnabled);
        statusObjectFetchEnabled = json.optBoolean("statusObjectFetchEnabled", statusObjectFetchEnabled);
        routerHttpEnabled = json.optBoolean("routerHTTPEnabled", routerHttpEnabled);
        localDevicePingBlasterEnabled = json.optBoolean("localDevicePingBlasterEnabled", localDevicePingBlasterEnabled);
        tcpPortCheckEnabled = json.optBoolean("tcpPortCheckEnabled", tcpPortCheckEnabled);
        udpPortCheckEnabled = json.optBoolean("udpPortCheckEnabled", udpPortCheckEnabled);
        udpSessionTimeoutCheckEnabled = json.optBoolean("udpSessionTimeoutCheckEnabled", udpSessionTimeoutCheckEnabled);
        mtrTaskEnabled = json.optBoolean("mtrTaskEnabled", mtrTaskEnabled);
        networkMapTracerouteEnabled = json.optBoolean("networkMapTracerouteEnabled", networkMapTracerouteEnabled);
        wanSoapTaskEnabled = json.optBoolean("wanSoapTaskEnabled", wanSoapTaskEnabled);
        broadcastDiscoveryEnabled = json.optBoolean("broadcastDiscoveryEnabled", broadcastDiscoveryEnabled);

        // android-specific entries
        speedTestEnabled = json.optBoolean("androidSpeedTestEnabled", speedTestEnabled);
        pingBlasterEnabled = json.optBoolean("androidPingBlasterEnabled", pingBlasterEnabled);
        identifyEnabled = json.optBoolean("androidIdentifyEnabled", identifyEnabled);
        dnsEnabled = json.optBoolean("androidDNSEnabled", dnsEnabled);
        dnsQueryEnabled = json.optBoolean("androidDNSQueryEnabled", dnsQueryEnabled);
        connectivityCheckEnabled = json.optBoolean("androidConnectivityCheckEnabled", connectivityCheckEnabled);
        tracerouteEnabled = json.optBoolean("androidTracerouteEnabled", tracerouteEnabled);
        wifiInformationEnabled = json.optBoolean("androidWifiInformationEnabled", wifiInformationEnabled);
        ssdpEnabled = json.optBoolean("androidSSDPEnabled", ssdpEnabled);
        nsdEnabled = json.optBoolean("androidNsdEnabled", nsdEnabled);
        httpDeviceDiscoveryEnabled = json.optBoolean("androidHTTPDeviceDiscoveryEnabled", httpDeviceDiscoveryEnabled);
        arpDiscoveryEnabled = json.optBoolean("androidARPDiscoveryEnabled", arpDiscoveryEnabled);
        arpHostnameQueryEnabled = json.optBoolean("androidARPHostnameQueryEnabled3", arpHostnameQueryEnabled);
        statusObjectFetchEnabled = json.optBoolean("androidStatusObjectFetchEnabled", statusObjectFetchEnabled);
        routerHttpEnabled = json.optBoolean("androidRouterHTTPEnabled", routerHttpEnabled);
        localDevicePingBlasterEnabled = json.optBoolean("androidLocalDevicePingBlasterEnabled", localDevicePingBlasterEnabled);
        tcpPortCheckEnabled = json.optBoolean("androidTCPPortCheckEnabled", tcpPortCheckEnabled);
        udpPortCheckEnabled = json.optBoolean("androidUDPPortCheckEnabled", udpPortCheckEnabled);
        udpSessionTimeoutCheckEnabled = json.optBoolean("androidUDPSessionTimeoutCheckEnabled", udpSessionTimeoutCheckEnabled);
        mtrTaskEnabled = json.optBoolean("androidMTRTaskEnabled", mtrTaskEnabled);
        networkMapTracerouteEnabled = json.optBoolean("androidNetworkMapTracerouteEnabled", networkMapTracerouteEnabled);
        wanSoapTaskEnabled = json.optBoolean("androidWanSoapTaskEnabled", wanSoapTaskEnabled);
        broadcastDiscoveryEnabled = json.optBoolean("androidBroadcastDiscoveryEnabled", broadcastDiscoveryEnabled);

        // hostname is read before the DNS lookup and traceroute blocks because both fall back to
        // it when their own list keys are missing.
        hostname = json.optString("hostname", hostname);
        // A present "dnsLookupList" replaces the lookups. Without it, one lookup for hostname with
        // no reverse match or custom server is added, but only when hostname is set and the list
        // is still empty. Repeated calls therefore don't stack default lookups.
        if(json.has("dnsLookupList")) {
            dnsLookups = new ArrayList<>();
            try {
                JSONArray arr = json.getJSONArray("dnsLookupList");
                for(int i = 0; i < arr.length(); i++) {
                    JSONObject entry = arr.getJSONObject(i);
                    // This local hostname shadows the field only inside the loop. The else branch
                    // below tests the field.
                    String hostname = entry.getString("hostname");
                    String reverseMatch = entry.optString("reverseMatch", null);
                    String customServer = entry.optString("customServer", null);
                    dnsLookups.add(new DnsLookup(hostname, reverseMatch, customServer));
                }
            } catch (JSONException ex) {

            }
        } else if (hostname != null && dnsLookups.size() == 0) {
            dnsLookups.add(new DnsLookup(hostname, null, null));
        }

        nsdDiscoveryTaskTimeoutMillis = json.optInt("nsdDiscoveryTaskTimeoutMillis", nsdDiscoveryTaskTimeoutMillis);
        nsdTaskTimeoutMillis = json.optInt("nsdTaskTimeoutMillis", nsdTaskTimeoutMillis);
        nsdTaskRunTwice = json.optBoolean("nsdTaskRunTwice", nsdTaskRunTwice);

        pingBlasterTaskMaxMillis = json.optInt("pingBlasterTaskMaxMillis", pingBlasterTaskMaxMillis);
        pingBlasterTaskMinPings = json.optInt("pingBlasterTaskMinPings", pingBlasterTaskMinPings);
        pingBlasterTaskMaxPings = json.optInt("pingBlasterTaskMaxPings", pingBlasterTaskMaxPings);
        pingBlasterTaskTimeoutSeconds = json.optInt("pingBlasterTaskTimeoutSeconds", pingBlasterTaskTimeoutSeconds);
        pingBlasterTaskDelayMillis = json.optInt("pingBlasterTaskDelayMillis", pingBlasterTaskDelayMillis);
        pingBlasterProgressGroup = json.optInt("pingBlasterProgressGroup", pingBlasterProgressGroup);
        // Only the first present key is used, in this order: "pingBlasterTaskHostnameListNew",
        // then "pingBlasterTaskHostnameList", then the single "pingBlasterTaskHostname". Hosts are
        // appended, so hosts from an earlier call stay. When none of the keys is present,
        // "google.com" is added only while the list is empty.
        if(json.has("pingBlasterTaskHostnameListNew")) {
            try {
                JSONArray arr = json.getJSONArray("pingBlasterTaskHostnameListNew");
                for(int i = 0; i < arr.length(); i++) {
                    String hostname = arr.getString(i);
                    pingBlasterHostnames.add(hostname);
                }
            } catch (JSONException ex) {

            }
        } else if(json.has("pingBlasterTaskHostnameList")) {
            try {
                JSONArray arr = json.getJSONArray("pingBlasterTaskHostnameList");
                for(int i = 0; i < arr.length(); i++) {
                    String hostname = arr.getString(i);
                    pingBlasterHostnames.add(hostname);
                }
            } catch (JSONException ex) {

            }
        } else if(json.has("pingBlasterTaskHostname")) {
            pingBlasterHostnames.add(json.optString("pingBlasterTaskHostname", "google.com"));
        } else if (pingBlasterHostnames.size() == 0){
            pingBlasterHostnames.add("google.com");
        }

        localDevicePingBlasterTaskMaxMillis = json.optInt("localDevicePingBlasterTaskMaxMillis", localDevicePingBlasterTaskMaxMillis);
        localDevicePingBlasterTaskMaxWithHttpDeviceDiscoveryMillis = json.optInt("localDevicePingBlasterTaskMaxWithHTTPDeviceDiscoveryMillis", localDevicePingBlasterTaskMaxWithHttpDeviceDiscoveryMillis);
        localDevicePingBlasterTaskMaxWithoutHttpDeviceDiscoveryMillis = json.optInt("localDevicePingBlasterTaskMaxWithoutHTTPDeviceDiscoveryMillis", localDevicePingBlasterTaskMaxWithoutHttpDeviceDiscoveryMillis);
        localDevicePingBlasterTaskMinPings = json.optInt("localDevicePingBlasterTaskMinPings", localDevicePingBlasterTaskMinPings);
        localDevicePingBlasterTaskMaxPings = json.optInt("localDevicePingBlasterTaskMaxPings", localDevicePingBlasterTaskMaxPings);
        localDevicePingBlasterTaskTimeoutSeconds = json.optInt("localDevicePingBlasterTaskTimeoutSeconds", localDevicePingBlasterTaskTimeoutSeconds);
        localDevicePingBlasterTaskDelayMillis = json.optInt("localDevicePingBlasterTaskDelayMillis", localDevicePingBlasterTaskDelayMillis);
        // The JSON keys here spell the gateway and TCP ping flags with a "localDevicePingBlaster"
        // prefix, unlike the field names.
        localDevicePingGateway = json.optBoolean("localDevicePingBlasterPingGateway", localDevicePingGateway);
        localDevicePingTcpPingEnabled = json.optBoolean("localDevicePingBlasterTCPPingEnabled", localDevicePingTcpPingEnabled);
        localDevicePingBlasterTaskTargetsPerBatch = json.optInt("localDevicePingBlasterTaskTargetsPerBatch", localDevicePingBlasterTaskTargetsPerBatch);
        pingAllDevicesOnLan = json.optBoolean("pingAllDevicesOnLAN", pingAllDevicesOnLan);

        wifiInformationTaskTimeoutMillis = json.optInt("wifiInformationTaskTimeoutMillis", wifiInformationTaskTimeoutMillis);
        wifiInformationTaskScanDelayMillis = json.optInt("wifiInformationTaskScanDelayMillis", wifiInformationTaskScanDelayMillis);

        // When "tracerouteList" is absent, the hostname field as it stands after this call is
        // appended. Each such call adds one more entry, and that entry is null if no hostname has
        // been configured yet.
        if(json.has("tracerouteList")) {
            try {
                JSONArray arr = json.getJSONArray("tracerouteList");
                for(int i = 0; i < arr.length(); i++) {
                    tracerouteTargets.add(arr.getString(i));
                }
            } catch (JSONException ex) {

            }
        } else {
            tracerouteTargets.add(hostname);
        }

        tracerouteTaskMaxHops = json.optInt("tracerouteTaskMaxHops", tracerouteTaskMaxHops);
        tracerouteTaskTimeoutMillis = json.optInt("tracerouteTaskTimeoutMillisV2", tracerouteTaskTimeoutMillis);
        tracerouteRetryDelayMillis = json.optInt("tracerouteRetryDelayMillis", tracerouteRetryDelayMillis);
        tracerouteCount = json.optInt("tracerouteCount", tracerouteCount);
        tracerouteMaxConcurrent = json.optInt("tracerouteMaxConcurrent", tracerouteMaxConcurrent);
        tcpPortCheckTaskMaxTimeMillis = json.optInt("tcpPortCheckTaskMaxTimeMillis", tcpPortCheckTaskMaxTimeMillis);
        udpPortCheckTaskMaxTimeMillis = json.optInt("udpPortCheckTaskMaxTimeMillis", udpPortCheckTaskMaxTimeMillis);

        wanSoapMaxQueries = json.optInt("wanSoapMaxQueries", wanSoapMaxQueries);
        wanSoapQueryDelayMillis = json.optInt("wanSoapQueryDelayMillis", wanSoapQueryDelayMillis);
        wanSoapTaskInitialDelayMillis = json.optInt("wanSoapTaskInitialDelayMillis", wanSoapTaskInitialDelayMillis);

        tcpDeviceIdentificationTimeoutMillis = json.optInt("tcpDeviceIdentificationTimeoutMillis", tcpDeviceIdentificationTimeoutMillis);

        // choose ping blaster max millis based on whether http discovery is enabled and has a regex
        localDevicePingBlasterTaskMaxMillis = httpDeviceDiscoveryEnabled &&
                httpDeviceDiscoveryRegex != null ? localDevicePingBlasterTaskMaxWithHttpDeviceDiscoveryMillis : localDevicePingBlasterTaskMaxWithoutHttpDeviceDiscoveryMillis;

        // Same precedence as the switch blocks above: the android-prefixed key is read second and
        // wins.
        hnapInformationTaskEnabled = json.optBoolean("hnapInformationTaskEnabled", hnapInformationTaskEnabled);

        hnapInformationTaskEnabled = json.optBoolean("androidHNAPInformationTaskEnabled", hnapInformationTaskEnabled);

        stripPii = json.optBoolean("stripPii", stripPii);

        // HNAP auth combos and methods are appended across calls; a bad element ends its array
        // quietly.
        if(json.has("hnapAuthCombos")) {
            try {
                JSONArray arr = json.getJSONArray("hnapAuthCombos");
                for(int i = 0; i < arr.length(); i++) {
                    hnapAuthCombos.add(arr.getString(i));
                }
            } catch (JSONException ex) {
            }
        }

        if(json.has("hnapMethods")) {
            try {
                JSONArray arr = json.getJSONArray("hnapMethods");
                for(int i = 0; i < arr.length(); i++) {
                    hnapMethods.add(arr.getString(i));
                }
            } catch (JSONException ex) {
            }
        }

        hnapTimeoutMillis = json.optInt("hnapTimeoutMillis", hnapTimeoutMillis);
        hnapHttpTimeoutMillis = json.optInt("hnapHttpTimeoutMillis", hnapHttpTimeoutMillis);

        udpSessionTimeoutMaxTimeoutMillis = json.optInt("udpSessionTimeoutMaxTimeoutMillis", udpSessionTimeoutMaxTimeoutMillis);
        udpSessionTimeoutFirstInterval = json.optInt("udpSessionTimeoutFirstInterval", udpSessionTimeoutFirstInterval);
        udpSessionTimeoutSecondInterval = json.optInt("udpSessionTimeoutSecondInterval", udpSessionTimeoutSecondInterval);
        udpSessionTimeoutDividingValue = json.optInt("udpSessionTimeoutDividingValue", udpSessionTimeoutDividingValue);
        udpSessionTimeoutEarlyTerminationCount = json.optInt("udpSessionTimeoutEarlyTerminationCount", udpSessionTimeoutEarlyTerminationCount);

        // name and host are assigned only when their keys are present; otherwise the TestServer
        // keeps what its own initialization set. A non-object element ends the loop, keeping the
        // servers added before it.
        if(json.has("customSpeedTestServerList")) {
            try {
                JSONArray arr = json.getJSONArray("customSpeedTestServerList");
                for(int i = 0; i < arr.length(); i++) {
                    JSONObject serverJson = arr.getJSONObject(i);
                    SpeedTester.TestServer server = new SpeedTester.TestServer();
                    if (serverJson.has("name")) {
                        server.name = serverJson.optString("name");
                    }
                    if (serverJson.has("host")) {
                        server.host = serverJson.optString("host");
                    }
                    customSpeedTestServers.add(server);
                }
            } catch (JSONException ex) {
            }
        }

        // optInt without a fallback returns 0 for a non-numeric value, so a present but
        // non-numeric "maxScanTimeMillis" sets the limit to 0.
        if(json.has("maxScanTimeMillis")) {
            maxScanTimeMillis = json.optInt("maxScanTimeMillis");
        }
    }


    public int getWifiInformationTaskTimeoutMillis() {
        return wifiInformationTaskTimeoutMillis;
    }

    public int getWifiInformationTaskScanDelayMillis() {
        return wifiInformationTaskScanDelayMillis;
    }

    public int getTracerouteTaskMaxHops() {
        return tracerouteTaskMaxHops;
    }

    public int getTracerouteTaskTimeoutMillis() {
        return tracerouteTaskTimeoutMillis;
    }

    public int getTracerouteCount() {
        return tracerouteCount;
    }

    public int getTracerouteMaxConcurrent() {
        return tracerouteMaxConcurrent;
    }

    /**
     * Can contain a null entry if applyConfig ran without "tracerouteList" before any hostname had
     * been set.
     */
    public List<String> getTracerouteTargets() {
        return tracerouteTargets;
    }

    public String getHttpDeviceDiscoveryPrefix() {
        return httpDeviceDiscoveryPrefix;
    }

    public String getHttpDeviceDiscoveryPath() {
        return httpDeviceDiscoveryPath;
    }

    public String getHttpDeviceDiscoveryRegex() {
        return httpDeviceDiscoveryRegex;
    }

    public double getHttpDeviceDiscoveryTimeoutMillis() {
        return httpDeviceDiscoveryTimeoutMillis;
    }

    /**
     * Returns the live list. It can still be empty after applyConfig when no "dnsLookupList" was
     * given and hostname is null.
     */
    public List<DnsLookup> getDnsLookups() {
        return dnsLookups;
    }

    public Set<String> getArpPrefixFilters() {
        return arpPrefixFilters;
    }

    public int getArpPingTimeoutMillis() {
        return arpPingTimeoutMillis;
    }

    public int getArpMaxRuntimeMillis() {
        return arpMaxRuntimeMillis;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public String getDnsUrlToResolve() {
        return dnsUrlToResolve;
    }

    public String getDnsExpectedResult() {
        return dnsExpectedResult;
    }

    public Set<Integer> getTcpPortsToCheck() {
        return tcpPortsToCheck;
    }

    public Set<Integer> getUdpPortsToCheck() {
        return udpPortsToCheck;
    }

    /**
     * Returns the single shared DiscoveryConfig into which both status object target keys were
     * loaded.
     */
    public DiscoveryConfig getStatusObjectTargets() {
        return statusObjectTargets;
    }

    public boolean isStatusObjectFetchRetryEnabled() {
        return statusObjectFetchRetryEnabled;
    }

    public int getTcpPortCheckTaskMaxTimeMillis() {
        return tcpPortCheckTaskMaxTimeMillis;
    }

    public int getUdpPortCheckTaskMaxTimeMillis() {
        return udpPortCheckTaskMaxTimeMillis;
    }

    public int getSpeedTestMaxTimeMillis() {
        return speedTestMaxTimeMillis;
    }

    public int getWanSoapMaxQueries() {
        return wanSoapMaxQueries;
    }

    public int getWanSoapQueryDelayMillis() {
        return wanSoapQueryDelayMillis;
    }

    public int getWanSoapTaskInitialDelayMillis() {
        return wanSoapTaskInitialDelayMillis;
    }

    public Set<NetworkMapTraceroute> getNetworkMapTraceroutes() {
        return networkMapTraceroutes;
    }

    public List<BroadcastDiscovery> getBroadcastDiscoveryDefinitions() {
        return broadcastDiscoveryDefinitions;
    }

    public List<TcpDeviceIdentification> getTcpDeviceIdentificationDefinitions() {
        return tcpDeviceIdentificationDefinitions;
    }

    public boolean isHnapInformationTaskEnabled() {
        return hnapInformationTaskEnabled;
    }

    public List<String> getHnapAuthCombos() {
        return hnapAuthCombos;
    }
    public List<String> getHnapMethods() {
        return hnapMethods;
    }
    public int getHnapTimeoutMillis() {
        return hnapTimeoutMillis;
    }
    public int getHnapHttpTimeoutMillis() {
        return hnapHttpTimeoutMillis;
    }

    public boolean isStripPii() {
        return stripPii;
    }

    public List<SpeedTester.TestServer> getCustomSpeedTestServers() {
        return customSpeedTestServers;
    }

    public int getUdpSessionTimeoutMaxTimeoutMillis() {
        return udpSessionTimeoutMaxTimeoutMillis;
    }

    public int getUdpSessionTimeoutFirstInterval() {
        return udpSessionTimeoutFirstInterval;
    }

    public int getUdpSessionTimeoutSecondInterval() {
        return udpSessionTimeoutSecondInterval;
    }

    public int getUdpSessionTimeoutDividingValue() {
        return udpSessionTimeoutDividingValue;
    }

    public int getUdpSessionTimeoutEarlyTerminationCount() {
        return udpSessionTimeoutEarlyTerminationCount;
    }

    public int getMaxScanTimeMillis() {
        return maxScanTimeMillis;
    }

    public boolean isSpeedTestEnabled() {
        return speedTestEnabled;
    }

    public boolean isPingBlasterEnabled() {
        return pingBlasterEnabled;
    }

    public boolean isIdentifyEnabled() {
        return identifyEnabled;
    }

    public boolean isDnsEnabled() {
        return dnsEnabled;
    }

    public boolean isDnsQueryEnabled() {
        return dnsQueryEnabled;
    }

    public boolean isConnectivityCheckEnabled() {
        return connectivityCheckEnabled;
    }

    public boolean isTracerouteEnabled() {
        return tracerouteEnabled;
    }

    public boolean isWifiInformationEnabled() {
        return wifiInformationEnabled;
    }

    public boolean isSsdpEnabled() {
        return ssdpEnabled;
    }

    public boolean isNsdEnabled() {
        return nsdEnabled;
    }

    public boolean isRouterHttpEnabled() {
        return routerHttpEnabled;
    }

    public boolean isLocalDevicePingBlasterEnabled() {
        return localDevicePingBlasterEnabled;
    }

    public boolean isHttpDeviceDiscoveryEnabled() {
        return httpDeviceDiscoveryEnabled;
    }

    public boolean isArpDiscoveryEnabled() {
        return arpDiscoveryEnabled;
    }

    public boolean isArpHostnameQueryEnabled() {
        return arpHostnameQueryEnabled;
    }

    public boolean isStatusObjectFetchEnabled() {
        return statusObjectFetchEnabled;
    }

    public boolean isTcpPortCheckEnabled() {
        return tcpPortCheckEnabled;
    }

    public boolean isUdpPortCheckEnabled() {
        return udpPortCheckEnabled;
    }

    public boolean isUdpSessionTimeoutCheckEnabled() {
        return udpSessionTimeoutCheckEnabled;
    }

    public boolean isMtrTaskEnabled() {
        return mtrTaskEnabled;
    }

    public boolean isNetworkMapTracerouteEnabled() {
        return networkMapTracerouteEnabled;
    }

    public boolean isWanSoapTaskEnabled() {
        return wanSoapTaskEnabled;
    }

    public boolean isBroadcastDiscoveryEnabled() {
        return broadcastDiscoveryEnabled;
    }

    public String getHostname() {
        return hostname;
    }

    public Set<String> getSsdpSearchTargets() {
        return ssdpSearchTargets;
    }

    /**
     * One DNS query to run, built from a "dnsLookupList" entry or from hostname alone;
     * reverseMatch and customServer are null when not configured. Like the other holders below, it
     * is a non-static inner class, so each instance keeps a reference to the ScanConfig that built
     * it.
     */
    public class DnsLookup {
        public final String hostname;
        public final String reverseMatch;
        public final String customServer;

        public DnsLookup(String hostname, String reverseMatch, String customServer) {
            this.hostname = hostname;
            this.reverseMatch = reverseMatch;
            this.customServer = customServer;
        }
    }

    public class ConnectivityCheck {
        public final String location;
        public final String url;
        public final String successMatch;

        /**
         * A null successMatch is replaced with "netcheck", so the field is never null after
         * construction.
         */
        ConnectivityCheck(String location, String url, String successMatch) {
            this.location = location;
            this.url = url;

            if(successMatch != null) {
                this.successMatch = successMatch;
            } else {
                this.successMatch = "netcheck";
            }
        }
    }

    /**
     * A port and identifier pair; applyConfig stores only pairs with a positive port and a
     * non-empty identifier. The fields are public and mutable, so holders of the list can change
     * them.
     */
    public class TcpDeviceIdentification {
        public int port = 0;
        public String identifier;

        TcpDeviceIdentification(int port, String identifier) {
            this.port = port;
            this.identifier = identifier;
        }
    }

    /**
     * Describes one broadcast probe. The constructor overwrites every field initializer, so the
     * defaults for missing JSON keys come from applyConfig, where the destination port default is
     * 1234 rather than this 0.
     */
    public class BroadcastDiscovery {
        public int sourcePort = 0;
        public boolean reusePort = false;
        public int destinationPort = 0;
        public String base64Message = "";
        public String base64ResponseMatch = "";
        public int sendIntervalMillis = 1000;
        public int timeoutMillis = 5000;

        BroadcastDiscovery(int sourcePort, boolean reusePort, int destinationPort, String base64Message, String base64ResponseMatch, int sendIntervalMillis, int timeoutMillis) {
            this.sourcePort = sourcePort;
            this.reusePort = reusePort;
            this.destinationPort = destinationPort;
            this.base64Message = base64Message;
            this.base64ResponseMatch = base64ResponseMatch;
            this.sendIntervalMillis = sendIntervalMillis;
            this.timeoutMillis = timeoutMillis;
        }
    }

    /**
     * A traceroute entry for the network map; applyConfig requires ip, name and ttl for each one
     * it adds.
     */
    public class NetworkMapTraceroute {
        public String ip;
        public String name;
        public int ttl;

        NetworkMapTraceroute(String ip, String name, int ttl) {
            this.ip = ip;
            this.name = name;
            this.ttl = ttl;
        }
    }

    /**
     * Seeds the SSDP search targets. applyConfig only adds to that set, so these seven stay in
     * every configuration alongside any configured targets. All other defaults come from the field
     * initializers.
     */
    public ScanConfig() {
        // base defaults
        ssdpSearchTargets.add("urn:schemas-upnp-org:device:InternetGatewayDevice:1");
        ssdpSearchTargets.add("urn:schemas-upnp-org:device:InternetGatewayDevice:2");
        ssdpSearchTargets.add("urn:dslforum-org:device:InternetGatewayDevice:1");
        ssdpSearchTargets.add("urn:schemas-wifialliance-org:device:WFADevice:1");
        ssdpSearchTargets.add("urn:schemas-upnp-org:device:WLANAccessPointDevice:1");
        ssdpSearchTargets.add("urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1");
        ssdpSearchTargets.add("ssdp:all");
    }
}
