/*
 * Stand-in for the garnolix SDK's SsdpSearch (a part of the SDK that is missing from its files):
 * sends one M-SEARCH per search target from a UDP socket and collects the answers (one device per
 * LOCATION) until maxScanMillis pass or no answer came for 3 s; then fetches each description
 * (all within maxFetchMillis) to read its deviceType, and posts the list to the callback.
 * The address searched is the setting garnolix.ssdp.address (a Java system property, host:port),
 * by default the SSDP multicast group 239.255.255.250:1900.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsdpSearch extends SsdpScanner {
    private static final int QUIET_MILLIS = 3000;
    private static final Pattern HEADER = Pattern.compile("(?im)^([A-Za-z-]+):\\s*(.*?)\\s*$");
    private static final Pattern DEVICE_TYPE = Pattern.compile("<deviceType>\\s*([^<]*?)\\s*</deviceType>");

    private final Context context;
    private final Set<String> searchTargets;
    private final int maxScanMillis;
    private final int maxFetchMillis;
    private final GarnoLixCallback callback;
    private final Handler handler;

    public SsdpSearch(Context context, Set<String> searchTargets, int maxScanMillis, int maxFetchMillis, GarnoLixCallback callback) {
        this.context = context;
        this.searchTargets = searchTargets;
        this.maxScanMillis = maxScanMillis;
        this.maxFetchMillis = maxFetchMillis;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
    }

    static InetSocketAddress target() {
        String setting = System.getProperty("garnolix.ssdp.address", "239.255.255.250:1900");
        int colon = setting.lastIndexOf(':');
        return new InetSocketAddress(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));
    }

    public void start() {
        new ExceptionHandlingThread("SsdpSearch") {
            @Override
            public void run() {
                Map<String, SsdpDevice> devices = new LinkedHashMap<>();
                InetSocketAddress group = target();
                try (DatagramSocket socket = new DatagramSocket()) {
                    for (String target : searchTargets) {
                        byte[] search = ("M-SEARCH * HTTP/1.1\r\n"
                                + "HOST: " + group.getHostString() + ":" + group.getPort() + "\r\n"
                                + "MAN: \"ssdp:discover\"\r\n"
                                + "MX: 2\r\n"
                                + "ST: " + target + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                        socket.send(new DatagramPacket(search, search.length, group));
                    }
                    long end = System.currentTimeMillis() + maxScanMillis;
                    byte[] buffer = new byte[4096];
                    while (System.currentTimeMillis() < end) {
                        socket.setSoTimeout((int) Math.max(1, Math.min(QUIET_MILLIS, end - System.currentTimeMillis())));
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException quiet) {
                            break;
                        }
                        String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        Map<String, String> headers = headers(text);
                        String location = headers.get("location");
                        if (location != null && !devices.containsKey(location)) {
                            devices.put(location, new SsdpDevice(text, location, headers.get("st")));
                        }
                    }
                } catch (IOException e) {
                    Logger.info("SsdpSearch", String.valueOf(e));
                }
                fetchDescriptions(devices.values());
                callback.postResponse(handler, new ArrayList<>(devices.values()));
            }
        }.start();
    }

    private static Map<String, String> headers(String text) {
        Map<String, String> headers = new LinkedHashMap<>();
        Matcher matcher = HEADER.matcher(text);
        while (matcher.find()) {
            headers.put(matcher.group(1).toLowerCase(java.util.Locale.ROOT), matcher.group(2));
        }
        return headers;
    }

    private void fetchDescriptions(Iterable<SsdpDevice> devices) {
        long end = System.currentTimeMillis() + maxFetchMillis;
        HttpFetcher fetcher = new HttpFetcher(context);
        for (SsdpDevice device : devices) {
            if (System.currentTimeMillis() >= end) {
                break;
            }
            HttpFetcher.FetchResult result = fetcher.fetchNow(device.location);
            if (result != null && result.resultCode == 200) {
                device.description = result.body;
                Matcher type = DEVICE_TYPE.matcher(result.body);
                if (type.find()) {
                    device.deviceType = type.group(1);
                }
            }
        }
    }
}
