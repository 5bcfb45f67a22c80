/*
 * Captures the device's Wi‑Fi state as WifiNetwork2 records that serialize to JSON: DHCP
 * addressing, the active connection and the latest scan list. collect fetches the platform
 * services and hands their data to the constructor. The constructor fills the current network and
 * gathers DNS servers from DHCP, adding those from LinkProperties or from system properties. It
 * then turns each scan result into a record. The scan entry whose BSSID matches the connection
 * reuses the current network object, so that one instance is both getCurrentNetwork and an element
 * of getNetworks.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiSnapshot {
    /**
     * One network's fields, where -1, null or false mean not known. The two Known flags tell a
     * real false apart from a value the platform could not supply.
     */
    public class WifiNetwork2 {
        public String ipAddress, netMask, gatewayIpAddress;
        public int leaseDuration;
        /**
         * A set, so a DNS server reported by both DHCP and the later lookup is stored once.
         */
        public Set<String> dnsServerList;

        public int signalStrength, linkSpeed;
        public String frequency;
        public String channelWidth;
        public String capabilities;
        public String security2;
        public boolean wpsKnown;
        public boolean wpsAvailable;

        public int wifiChannel;

        //android.net.wifi.ScanResult
        public int lollipopFrequency;
        public int marshmallowFrequency;
        public int centerFreq0, centerFreq1;
        public boolean is80211mcResponderKnown;
        public boolean is80211mcResponder;
        public boolean isPasspointNetworkKnown;
        public boolean isPasspointNetwork;
        public String ssid;
        public String bssid;

        public WifiNetwork2() {
            ipAddress = null;
            netMask = null;
            gatewayIpAddress = null;
            leaseDuration = -1;
            dnsServerList = new HashSet<>();

            signalStrength = -1; // RSSI dBm
            linkSpeed = -1; // Mbps
            frequency = null; // MHz
            channelWidth = null;
            capabilities = null;
            security2 = null;
            wpsKnown = false;
            wpsAvailable = false;

            wifiChannel = -1;

            //android.net.wifi.ScanResult
            lollipopFrequency = -1; // MHz
            marshmallowFrequency = -1; // MHz
            centerFreq0 = -1; // MHz
            centerFreq1 = -1; // MHz
            is80211mcResponderKnown = false;
            is80211mcResponder = false;
            isPasspointNetworkKnown = false;
            isPasspointNetwork = false;
            ssid = null;
            bssid = null;
        }

        /**
         * Overwrites the ssid, bssid, signalStrength and frequency the constructor may have taken
         * from the connection, so for the connected network the scan values win. frequency then
         * gains a unit suffix: 2412 becomes "2412 MHz".
         */
        private void applyScanResult(ScanResult scanResult) {
            ssid = scanResult.SSID;
            bssid = scanResult.BSSID;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                frequency = scanResult.frequency + " MHz";
                lollipopFrequency = scanResult.frequency;
            }
            capabilities = scanResult.capabilities.toUpperCase();
            // WEP is checked first, and WPA2 before WPA because "WPA" is also a substring of
            // "WPA2". For "[WPA2-PSK-CCMP][WPS][ESS]", security2 is "WPA2" and wpsAvailable is
            // true.
            if (capabilities.contains("WEP")){
                security2 = "WEP";
            } else if (capabilities.contains("WPA2")){
                security2 = "WPA2";
            } else if (capabilities.contains("WPA")){
                security2 = "WPA";
            }else{
                security2 = "Other/Open";
            }

            wpsKnown = true;
            wpsAvailable = capabilities.contains("WPS");

            // Set on every version, unlike lollipopFrequency.
            marshmallowFrequency = scanResult.frequency;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                is80211mcResponderKnown = true;
                isPasspointNetworkKnown = true;

                is80211mcResponder = scanResult.is80211mcResponder();
                isPasspointNetwork = scanResult.isPasspointNetwork();

                centerFreq0 = scanResult.centerFreq0;
                centerFreq1 = scanResult.centerFreq1;
                // A width not listed here leaves channelWidth null.
                switch (scanResult.channelWidth) {
                    case ScanResult.CHANNEL_WIDTH_20MHZ:
                        channelWidth = "20 MHz";
                        break;
                    case ScanResult.CHANNEL_WIDTH_40MHZ:
                        channelWidth = "40 MHz";
                        break;
                    case ScanResult.CHANNEL_WIDTH_80MHZ:
                        channelWidth = "80 MHz";
                        break;
                    case ScanResult.CHANNEL_WIDTH_160MHZ:
                        channelWidth = "160 MHz";
                        break;
                    case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                        channelWidth = "80 MHz + 80 MHz";
                        break;
                }
            }
            signalStrength = scanResult.level;
        }

        /**
         * Null string fields are left out, because org.json's put removes a key whose value is
         * null. Numbers and booleans are always written, -1 and false included.
         */
        public JSONObject toJson() {
            JSONObject networkJson = new JSONObject();
            JSONArray dns = new JSONArray();
            for (String d : dnsServerList) dns.put(d);
            try {
                networkJson.put("ipAddress", ipAddress);
                networkJson.put("netMask", netMask);
                networkJson.put("gatewayIpAddress", gatewayIpAddress);
                networkJson.put("leaseDuration", leaseDuration);
                networkJson.put("dnsServerList", dns);

                //optional fields
                networkJson.put("signalStrength", signalStrength);
                networkJson.put("linkSpeed", linkSpeed);
                networkJson.put("frequency", frequency);
                networkJson.put("channelWidth", channelWidth);

                networkJson.put("capabilities", capabilities);
                networkJson.put("security", security2);
                networkJson.put("wpsKnown", wpsKnown);
                networkJson.put("wpsAvailable", wpsAvailable);

                networkJson.put("wifiChannel", wifiChannel);
                //android.net.wifi.ScanResult
                networkJson.put("lollipopFrequency", lollipopFrequency);
                networkJson.put("marshmallowFrequency", marshmallowFrequency);
                networkJson.put("centerFreq0", centerFreq0);
                networkJson.put("centerFreq1", centerFreq1);
                networkJson.put("ssid", ssid);
                networkJson.put("bssid", bssid);
                networkJson.put("is80211mcResponderKnown", is80211mcResponderKnown);
                networkJson.put("is80211mcResponder", is80211mcResponder);
                networkJson.put("isPasspointNetworkKnown", isPasspointNetworkKnown);
                networkJson.put("isPasspointNetwork", isPasspointNetwork);

                networkJson.put("fixed", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return networkJson;
        }
    }

    public String gateway;
    public String ipAddress;
    private WifiNetwork2 currentNetwork;
    private List<WifiNetwork2> networks;
    /**
     * Static, and set by collect on each call; a snapshot built directly without an earlier
     * collect skips the ConnectivityManager DNS lookup.
     */
    private static ConnectivityManager connectivityManager;

    public WifiSnapshot(DhcpInfo dhcp, WifiInfo info, Collection<ScanResult> scanResults) {
        //clear internals
        currentNetwork = null;
        networks = new ArrayList<>();
        gateway = null;
        ipAddress = null;

        //instantiate currentNetwork
        currentNetwork = new WifiNetwork2();
        currentNetwork.ssid = info.getSSID();
        currentNetwork.bssid = info.getBSSID();
        currentNetwork.signalStrength = info.getRssi(); // in dBm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentNetwork.frequency = Integer.toString(info.getFrequency()); //In MHz
        }

        // DhcpInfo holds addresses as ints, which intToIp turns into dotted strings.
        currentNetwork.ipAddress = intToIp(dhcp.ipAddress);
        this.ipAddress = currentNetwork.ipAddress;
        currentNetwork.gatewayIpAddress = intToIp(dhcp.gateway);
        this.gateway = currentNetwork.gatewayIpAddress;
        currentNetwork.linkSpeed = info.getLinkSpeed(); //in Mbps
        currentNetwork.netMask = intToIp(dhcp.netmask);
        currentNetwork.leaseDuration = dhcp.leaseDuration; // (sec)
        //add dns
        if (dhcp.dns1 != 0) currentNetwork.dnsServerList.add(intToIp(dhcp.dns1));
        if (dhcp.dns2 != 0) currentNetwork.dnsServerList.add(intToIp(dhcp.dns2));
        // From Android O the DNS list comes from the LinkProperties of every connected Wi‑Fi
        // network. Earlier versions read net.dns1 to net.dns4 through reflection on
        // SystemProperties. Any failure in either path is swallowed, keeping the DHCP entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (connectivityManager != null) {
                    Network[] allNetworks = connectivityManager.getAllNetworks();
                    for (Network network : allNetworks) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                            List<InetAddress> dnsServers = linkProperties.getDnsServers();
                            for (InetAddress ia : dnsServers) {
                                String dnsAddr = ia.getHostAddress();
                                currentNetwork.dnsServerList.add(dnsAddr);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } else try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[]{String.class});
            final String[] props = {"net.dns1", "net.dns2", "net.dns3", "net.dns4",};
            for (String property : props) {
                final String d = (String) method.invoke(null, property);
                if (d != null && d.length() > 0) {
                    currentNetwork.dnsServerList.add(d);
                }
            }
        } catch (Exception ignored) {
        }

        //instantiate networks
        if (scanResults != null) for (ScanResult result : scanResults) {
            // The connected network is matched by BSSID, so its record is updated in place and
            // appears in networks once rather than being duplicated.
            WifiNetwork2 newNetwork = (result.BSSID.equals(info.getBSSID())) ? currentNetwork : new WifiNetwork2();
            newNetwork.applyScanResult(result);

            networks.add(newNetwork);
        }
    }

    /**
     * A failing getScanResults leaves an empty list, giving a snapshot with no scan networks but a
     * filled current network.
     */
    public static WifiSnapshot collect(Context context){
        final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<ScanResult> scanResults = new ArrayList<>();
        try {
            scanResults = manager.getScanResults();
        } catch (Exception ignored) {
        }
        return new WifiSnapshot(manager.getDhcpInfo(), manager.getConnectionInfo(), scanResults);
    }

    public static String intToIp(int i) {
        return ((i) & 0xFF) + "." + ((i >>= 8) & 0xFF) + "." + ((i >>= 8) & 0xFF) + "." + ((i >>> 8) & 0xFF);
    }


    /**
     * Returns the internal list itself, so changes made by callers show in the snapshot.
     */
    public List<WifiNetwork2> getNetworks() {
        return networks;
    }

    public WifiNetwork2 getCurrentNetwork() {
        return currentNetwork;
    }
}
