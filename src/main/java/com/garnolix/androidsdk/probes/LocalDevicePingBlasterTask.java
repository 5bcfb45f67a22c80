/*
 * Gathers candidate hosts on the local network from fixed addresses, the local address and several
 * discovery tasks, then pings them in timed batches and reports each host's reachability and open
 * ports. execute() merges all sources into a map keyed by address, so each address is probed once.
 * ARP, NSD and SSDP entries are filtered by configured prefixes, service types, name patterns or
 * search strings unless ping-all is set. sendNextBatch() takes hosts off a list, starts a
 * PingBatch or PingSender for each one plus TCP identification checks, and reschedules itself on a
 * Timer. Each finished host calls onHostResult(), which counts down pendingResults and finishes
 * the task when the count reaches zero.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.BroadcastScanner;
import com.garnolix.androidsdk.helpers.HttpDeviceDiscovery;
import com.garnolix.androidsdk.helpers.Lifecycle;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.NsdWrapper;
import com.garnolix.androidsdk.helpers.PingBatch;
import com.garnolix.androidsdk.helpers.PingSender;
import com.garnolix.androidsdk.helpers.PortChecker;
import com.garnolix.androidsdk.helpers.SsdpSearch;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class LocalDevicePingBlasterTask extends ReporterTask {

    private final ScanConfig settings;
    /**
     * Any of these discovery tasks may be null, and execute() then skips that source; each one is
     * read only when execute() runs, so its results must already be stored by then.
     */
    private final ArpDiscoveryTask arpTask;
    private final BroadcastDiscoveryTask discoverySource;
    private final SsdpQueryTask ssdpTask;
    private final NsdTask nsdTask;
    private final HttpDeviceDiscoveryTask hostSource;

    /**
     * Hosts not yet probed; sendNextBatch() removes them from the end, so the list shrinks by up
     * to hostsPerBatch each round.
     */
    private List<HostEntry> pendingHosts;
    /**
     * ipAddresses seed the host map before any discovery source; extraHostNames entries are read
     * as "address:::hostname" pairs after discovery.
     */
    private List<String> extraHostNames, ipAddresses;
    private String localAddress;
    /**
     * Number of host results still outstanding; execute() sets it to the host count and
     * onHostResult() decrements it under the object lock.
     */
    private int pendingResults = 0;
    /**
     * roundsSent counts calls to sendNextBatch() and batchCount is the number of rounds needed;
     * batchDelayMs is both the time budget handed to each pinger and the gap between rounds.
     */
    private int roundsSent, batchCount, batchDelayMs, hostsPerBatch;


    /**
     * Collects hosts from the given discovery tasks and pings them in batches.
     */
    public LocalDevicePingBlasterTask(Context context,
                                      RealtimeClient reporter,
                                      ScanConfig settings,
                                      SsdpQueryTask ssdpTask,
                                      NsdTask nsdTask,
                                      HttpDeviceDiscoveryTask hostSource,
                                      ArpDiscoveryTask arpTask,
                                      BroadcastDiscoveryTask discoverySource,
                                      String localAddress,
                                      List<String> ipAddresses) {
        super(context, reporter, "LocalDevicePingBlasterTask");
        this.settings = settings;
        this.ssdpTask = ssdpTask;
        this.nsdTask = nsdTask;
        this.hostSource = hostSource;
        this.arpTask = arpTask;
        this.discoverySource = discoverySource;
        this.ipAddresses = ipAddresses;
        this.localAddress = localAddress;
        this.roundsSent = 0;
    }

    /**
     * When a single ping result completes, this is called.
     * @param host  The host that was pinged. This has all of the results.
     */
    private synchronized void onHostResult(final HostEntry host) {
        // Ping callbacks can arrive on different threads, so this method is synchronized to make
        // the decrement and the zero check a single step.
        Logger.debug("LocalDevicePingBlasterTask", "processResults", host.address + ": " + host.openPorts.size());
        getReporter().sendLocalDevicePingBlasterResult(host.address, host.hostname,host.reachable, host.openPorts);
        pendingResults--;

        // The <= test still finishes the task if the count has already gone below zero.
        if (pendingResults <= 0) {
            finish(true);
        }
    }


    /**
     * Splits the MAC string on colons, whitespace or hyphens and decodes each part as hex into a
     * six-byte array; with fewer than six parts the remaining bytes stay zero.
     */
    private static byte[] parseMacAddress(String macStr) {
        String[] macAddressParts = macStr.split("[:\\s-]");

// convert hex string to byte values
        byte[] macAddressBytes = new byte[6];
        for(int i=0; i<macAddressParts.length; i++){
            // The "0x" prefix makes Integer.decode read the part as hexadecimal, and byteValue
            // keeps only the low eight bits, so "ff" becomes -1 as a signed byte.
            Integer hex = Integer.decode("0x" + macAddressParts[i]);
            macAddressBytes[i] = hex.byteValue();
        }
        return macAddressBytes;
    }

    /**
     * One probe target; equals and hashCode use only the normalised address, so entries for the
     * same address compare equal whatever their hostname or ports.
     */
    private class HostEntry {
        /**
         * Ports taken from SSDP location URLs; the TCP ping path uses only the first one.
         */
        public final List<Integer> ports = new ArrayList<Integer>();
        public final String address;
        public final String hostname;
        /**
         * Set from the ping callback's response just before onHostResult() reports the host.
         */
        public List<Integer> openPorts;
        /**
         * Defaults to false; the TCP ping path sets it to true first, then replaces it with the
         * flag from the PingBatch setup callback.
         */
        boolean reachable;

        public HostEntry(String address, String hostname) {
            // A colon marks an IPv6 address; one without a %zone gets the local interface name
            // appended, and the zone is stripped again unless the address is link-local. For
            // example fe80::1 becomes fe80::1%wlan0, while 2001:db8::1 ends up without a zone.
            if (address.contains(":")) { // was IPv6
                if (!address.contains("%")) {
                    address += "%" + getLocalInterfaceName();
                }

                // Only link-local addresses keep the interface scope
                String noScopeAddress = address.substring(0, address.indexOf("%"));
                // If the lookup or cast fails, the exception is swallowed and the address keeps
                // its zone suffix.
                try {
                    Inet6Address addr = (Inet6Address) InetAddress.getByName(noScopeAddress);
                    if (!addr.isLinkLocalAddress()) {
                        address = address.substring(0, address.indexOf("%"));
                    }

                } catch (Exception e) {}
            }
            this.address = address;
            this.hostname = hostname;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof HostEntry) {
                return ((HostEntry)obj).address.equals(this.address);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.address.hashCode();
        }
    }

    /**
     * Makes one TCP connection check to the identification's port within the configured time
     * limit. The host is reported as matching the identifier only when the connection succeeds and
     * the task is not cancelled. These checks do not touch pendingResults, so they never hold up
     * or trigger task completion.
     */
    void startTcpDeviceIdentification(final String address, final ScanConfig.TcpDeviceIdentification identification) {
        Logger.debug("LocalDevicePingBlasterTask", "TCP startTCPDeviceIdentification: " + address);

        new PortChecker(address, identification.port, settings.getTcpPortCheckTaskMaxTimeMillis(), true, new PortChecker.PortCheckCallback() {
            @Override
            public void onResult(boolean connected, boolean encrypted) {
                if (connected) {
                    if (isCancelled()) {
                        return;
                    }
                    getReporter().sendTcpDeviceIdentificationResult(address, identification.identifier);
                }
            }
        });
    }

    @Override
    protected void execute() {
        // Keyed by address, so the containsKey checks below keep the first entry for each address
        // and later sources never replace it; SSDP only adds ports to an existing entry.
        Map<String, HostEntry> hosts = new HashMap<>();

        for (String ip : this.ipAddresses) {
            hosts.put(ip, new HostEntry(ip, null));
        }

        // When gateway pinging is enabled, localAddress is also a target unless a fixed address
        // already covers it.
        if (settings.isLocalDevicePingGateway() && !hosts.containsKey(this.localAddress)) {
            hosts.put(this.localAddress, new HostEntry(this.localAddress, null));
        }

        if (arpTask != null) {
            Map<String, String> arp = arpTask.getHosts();
            for (String key : arp.keySet()) {
                String mac = arp.get(key);

                boolean matched = false;

                // With ping-all every ARP entry is kept; otherwise the MAC string, which is the
                // map value, must start with one of the configured prefixes.
                if (settings.isPingAllDevicesOnLan()) {
                    matched = true;
                } else {
                    for (String prefix: settings.getArpPrefixFilters()) {
                        if (mac.startsWith(prefix)) {
                            matched = true;
                        }
                    }
                }
                if (!matched) {
                    continue;
                }
                if (!hosts.containsKey(key)) {
                    hosts.put(key, new HostEntry(key, null));
                }
            }
        }

        if (hostSource != null) {
            for (HttpDeviceDiscovery.DiscoveredHost host : hostSource.getDevices()) {
                if (!hosts.containsKey(host.host)) {
                    hosts.put(host.host, new HostEntry(host.host, null));
                }
            }
        }

        if (nsdTask != null) {
            for (NsdWrapper.NsdService service : nsdTask.getResults()) {
                boolean matchedService = false;
                // Without ping-all, a service counts only if its type is configured and, when name
                // filters exist, at least one filter regex is found somewhere in its name,
                // ignoring case; an empty filter set accepts every service of a listed type.
                if (!settings.isPingAllDevicesOnLan()) {
                    Set<String> nameFilters = settings.getNsdServiceNameFilters();
                    if (settings.getNsdServiceTypes().contains(service.type)) {
                        if (nameFilters.size() == 0) {
                            matchedService = true;
                        }

                        for (String match : nameFilters) {
                            Pattern pattern = Pattern.compile(match, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                            if (pattern.matcher(service.name).find()) {
                                matchedService = true;
                            }

                        }
                        if (matchedService) {
                            // An address already in the map is skipped, so it keeps its earlier
                            // hostname rather than this service's domain.
                            if (hosts.containsKey(service.address)) {
                                continue;
                            }
                            hosts.put(service.address, new HostEntry(service.address, service.domain));
                        }
                    }
                } else {
                    if (hosts.containsKey(service.address)) {
                        continue;
                    }
                    hosts.put(service.address, new HostEntry(service.address, service.domain));
                }

            }
        }

        if (ssdpTask != null) {
            for (SsdpSearch.SsdpDevice device : ssdpTask.getSsdpResults()) {
                // Devices with no response text are skipped in both modes.
                if (device.responseText == null) {
                    continue;
                }

                if (!settings.isPingAllDevicesOnLan()) {
                    // Each search string found in the response adds the location's host and
                    // appends its port once per match; URL.getPort() gives -1 when the location
                    // has no explicit port.
                    for (String match : settings.getLocalDevicePingSearchStrings()) {
                        if (device.responseText.contains(match)) {
                            // A malformed location URL only prints a stack trace, and that device
                            // adds no host.
                            try {
                                URL url = new URL(device.location);
                                if (!hosts.containsKey(url.getHost())) {
                                    hosts.put(url.getHost(), new HostEntry(url.getHost(), null));
                                }
                                hosts.get(url.getHost()).ports.add(url.getPort());

                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } else {
                    try {
                        URL url = new URL(device.location);
                        if (!hosts.containsKey(url.getHost())) {
                            hosts.put(url.getHost(), new HostEntry(url.getHost(), null));
                        }
                        hosts.get(url.getHost()).ports.add(url.getPort());

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        if (discoverySource != null) {
            for (BroadcastScanner.BroadcastDevice device : discoverySource.getDevices()) {
                if (!hosts.containsKey(device.address)) {
                    hosts.put(device.address, new HostEntry(device.address, null));
                }
            }
        }

        // Finishes at once as successful when no source produced a host, so nothing is pinged or
        // scheduled.
        if (hosts.size() == 0) {
            Logger.debug("LocalDevicePingBlasterTask", "No devices to hit!");
            finish(true);
            return;
        }

        if (extraHostNames != null) {
            // Entries without ":::" are ignored, and an address already in the map keeps its
            // existing entry and hostname.
            for (String entry: extraHostNames) {
                if (entry.contains(":::")) {
                    // entries are "address:::hostname"
                    String[] parts = entry.split(":::");
                    if (!hosts.containsKey(parts[0])) {
                        hosts.put(parts[0], new HostEntry(parts[0], parts[1]));
                    }
                }
            }
        }

        if (hosts.size() == 0) {
            Logger.debug("LocalDevicePingBlasterTask", "No devices found");
            finish(true);
            return;
        }

        // Copies the unique entries into a list that sendNextBatch() consumes from the end.
        this.pendingHosts = new ArrayList<>();
        for (HostEntry entry: hosts.values()) {
            this.pendingHosts.add(entry);
        }


        // One result is expected for each host, whichever ping path handles it.
        pendingResults = hosts.size();
        hostsPerBatch = settings.getLocalDevicePingBlasterTaskTargetsPerBatch();
        // Rounds are rounded up; for example 25 hosts at 10 per batch gives ceil(2.5) = 3 rounds.
        batchCount = (int)Math.ceil(pendingHosts.size() / (double)hostsPerBatch);

        
        // Spreads the overall time budget evenly across rounds; for example 9000 ms over 3 rounds
        // gives 3000 ms, used as both the pinger budget and the gap between rounds.
        batchDelayMs = (int)(settings.getLocalDevicePingBlasterTaskMaxMillis() / (float)batchCount);

        sendNextBatch();

    }


    /**
     * Starts probes for up to hostsPerBatch hosts, then schedules another round after
     * batchDelayMs. The first call comes from execute() and later calls run on Timer threads.
     */
    void sendNextBatch() {
        // Counted before the check at the end of the method, so a round counts toward batchCount
        // as soon as it starts.
        roundsSent ++;

        for (int i = 0; i < hostsPerBatch; i++) {

            if (pendingHosts.size() == 0) {
                break;
            }

            // Taking from the end of the list lets the removal avoid shifting the other elements.
            final HostEntry host = pendingHosts.get(pendingHosts.size() - 1);
            pendingHosts.remove(pendingHosts.size() - 1);



            Logger.debug("LocalDevicePingBlasterTask", "Time to hit: " + host);

            // Both ping paths share this callback and read its response as the list of open ports.
            final GarnoLixCallback finalCallback = new GarnoLixCallback() {
                @Override
                public void onResponse(Object response) {
                    host.openPorts = (List<Integer>)response;
                    onHostResult(host);
                }
            };

            // On the TCP ping path the host is marked reachable first, and the first SSDP port, or
            // 0 when none is known, becomes the target port.
            if (settings.isLocalDevicePingTcpPingEnabled()) {

                host.reachable = true;
                int port = host.ports.size() > 0 ? host.ports.get(0) : 0;

                PingBatch.run(getContext(),
                              localAddress,
                              port,
                              host.address,
                              finalCallback,
                              null,
                              batchDelayMs,
                              settings.getLocalDevicePingBlasterTaskMinPings(),
                              settings.getLocalDevicePingBlasterTaskMaxPings(),
                              settings.getLocalDevicePingBlasterTaskTimeoutSeconds(),
                              settings.getLocalDevicePingBlasterTaskDelayMillis(),
                              new GarnoLixCallback() {
                                  @Override
                                  public void onResponse(Object response) {
                                      // The setup callback supplies a lifecycle that is started
                                      // here and the flag that replaces the provisional reachable
                                      // value.
                                      Pair<Lifecycle, Boolean> result = (Pair<Lifecycle, Boolean>) response;
                                      result.first.start();
                                      host.reachable = result.second;
                                  }
                              });
            } else {
                // Otherwise a PingSender uses the same timing settings, and reachable keeps its
                // default of false.
                PingSender sender = new PingSender(host.address,
                        finalCallback,
                        null,
                        batchDelayMs,
                        settings.getLocalDevicePingBlasterTaskMinPings(),
                        settings.getLocalDevicePingBlasterTaskMaxPings(),
                        settings.getLocalDevicePingBlasterTaskTimeoutSeconds(),
                        settings.getLocalDevicePingBlasterTaskDelayMillis());
                sender.start();
            }

            // Every configured identification is tried against every host, whatever the ping
            // result.
            List<ScanConfig.TcpDeviceIdentification> identifications = settings.getTcpDeviceIdentificationDefinitions();

            for (ScanConfig.TcpDeviceIdentification identification : identifications) {
                startTcpDeviceIdentification(host.address, identification);
            }
        }

        // Stops scheduling once batchCount rounds have run or no results are outstanding; each new
        // round creates its own Timer.
        if (this.roundsSent < this.batchCount && this.pendingResults > 0) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    sendNextBatch();
                }
            };
            timer.schedule(task, batchDelayMs);
        }
    }


    /**
     * Finds the network interface whose hardware address equals the Wi-Fi MAC from WifiManager,
     * comparing the bytes as BigIntegers, and returns its name. It falls back to "wlan0" when no
     * interface matches or enumeration throws a SocketException.
     */
    protected String getLocalInterfaceName() {

        WifiManager wifiMan = (WifiManager) this.getContext().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String wifiMac = wifiInfo.getMacAddress();
        BigInteger macBigInt = new BigInteger(parseMacAddress(wifiMac));


        String interfaceName = "wlan0";

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte curMac[] = nif.getHardwareAddress();
                if (curMac != null && new BigInteger(curMac).equals(macBigInt)) {
                    interfaceName = nif.getName();
                    break;
                }
            }
        } catch (SocketException e) {
            Log.e("WifiGet", "Socket excpetion: "+e.getMessage());
        }


       return interfaceName;
    }
}
