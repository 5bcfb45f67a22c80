/*
 * Stand-in for the garnolix SDK's HttpDeviceDiscovery (a part of the SDK that is missing from its
 * files): GETs prefix + address + path (the scan config's httpDeviceDiscovery* settings) on each
 * candidate address, 16 at a time, each within the configured timeout. Candidates are the given
 * addresses, or else every address of the subnet's /24 (subnet is an address of that network).
 * A host is found when it answers HTTP and, if a regex is configured, its body matches it.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.ScanConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class HttpDeviceDiscovery extends HostDiscovery {
    private final ScanConfig config;
    private final String subnet;
    private final Set<String> addresses;
    private final GarnoLixCallback<List<DiscoveredHost>> callback;
    private final Handler handler;

    public HttpDeviceDiscovery(Context context, ScanConfig config, String subnet, Set<String> addresses, GarnoLixCallback<List<DiscoveredHost>> callback) {
        this.config = config;
        this.subnet = subnet;
        this.addresses = addresses;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
    }

    public void start() {
        new ExceptionHandlingThread("HttpDeviceDiscovery") {
            @Override
            public void run() {
                List<String> candidates = new ArrayList<>();
                if (addresses != null) {
                    candidates.addAll(addresses);
                } else if (subnet != null && subnet.lastIndexOf('.') > 0) {
                    String root = subnet.substring(0, subnet.lastIndexOf('.'));
                    for (int i = 1; i < 255; i++) {
                        candidates.add(root + "." + i);
                    }
                }
                final List<DiscoveredHost> found = Collections.synchronizedList(new ArrayList<DiscoveredHost>());
                final String regex = config.getHttpDeviceDiscoveryRegex();
                final Pattern pattern = regex == null || regex.isEmpty() ? null : Pattern.compile(regex);
                final int timeout = (int) config.getHttpDeviceDiscoveryTimeoutMillis();
                ExecutorService pool = Executors.newFixedThreadPool(16);
                for (final String address : candidates) {
                    pool.execute(() -> {
                        String body = get(config.getHttpDeviceDiscoveryPrefix() + address + config.getHttpDeviceDiscoveryPath(), timeout);
                        if (body != null && (pattern == null || pattern.matcher(body).find())) {
                            found.add(new DiscoveredHost(address));
                        }
                    });
                }
                pool.shutdown();
                try {
                    pool.awaitTermination(Math.max(1, candidates.size()) * (long) timeout * 2 + 1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Logger.info("HttpDeviceDiscovery", String.valueOf(e));
                }
                pool.shutdownNow();
                callback.postResponse(handler, new ArrayList<>(found));
            }
        }.start();
    }

    /** The body of an HTTP answer (any status), or null when none came. */
    private static String get(String url, int timeoutMillis) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while (out.size() < 65536 && (n = input.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
