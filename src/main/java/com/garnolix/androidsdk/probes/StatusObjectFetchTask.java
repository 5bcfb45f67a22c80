/*
 * Collects devices found by the SSDP, NSD and HTTP discovery tasks, matches them against the
 * status-object targets in the scan config, and fetches a status document from each resulting URL
 * one at a time with Volley, reporting each response body once per matching service key. execute()
 * first reports the extra parameters as "custom" results, then builds resultsByHost, expands it
 * into distinct base URLs with their keys, headers and optional body, and seeds the pending and
 * retry lists. fetchNext() drives the sequence: every response or error callback calls it again,
 * and once the pending list empties the retry list is replayed once after a one-minute delay
 * before the task finishes.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.SafeRunnable;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.client.DiscoveryConfig.ServiceConfig;
import com.garnolix.androidsdk.helpers.HostDiscovery.DiscoveredHost;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.NsdWrapper.NsdService;
import com.garnolix.androidsdk.helpers.SsdpScanner.SsdpDevice;
import com.garnolix.androidsdk.storage.PreferenceStore;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatusObjectFetchTask extends ReporterTask {
    private final Context context;
    private final RealtimeClient client;
    private final ScanConfig scanConfig;
    private final Map<String, String> extraParams;
    private final PreferenceStore prefs;
    private final SsdpQueryTask ssdpTask;
    private final NsdTask nsdTask;
    private final HttpDeviceDiscoveryTask httpTask;
    private final RequestQueue requestQueue;

    /**
     * URLs still to request in the current round; fetchNext takes them from the front, so their
     * order is the iteration order of the HashSet they were copied from.
     */
    private final ArrayList<String> pendingUrls = new ArrayList<String>();
    /**
     * URLs whose service asks for a second attempt while retries are enabled in the scan config;
     * they move into pendingUrls once, after the first round drains, and the list is not refilled.
     */
    private final ArrayList<String> retryUrls = new ArrayList<String>();
    private final Map<String, Set<String>> keysByUrl = new HashMap<String, Set<String>>();
    /**
     * Headers per URL; when several services map to the same URL, each put replaces the previous
     * map, so the last service processed supplies the headers.
     */
    private final Map<String, Map<String, String>> headersByUrl = new HashMap<String, Map<String, String>>();
    /**
     * Request bodies per URL; a URL with an entry here is sent as POST with that body, any other
     * URL as GET.
     */
    private final Map<String, String> bodyByUrl = new HashMap<String, String>();

    // For consolidating results
    Map<String, Map<String, ServiceConfig>> resultsByHost = new HashMap<String, Map<String, ServiceConfig>>();

    public StatusObjectFetchTask(Context ctx, RealtimeClient client, ScanConfig scanConfig, PreferenceStore prefs, SsdpQueryTask ssdpTask, NsdTask nsdTask, HttpDeviceDiscoveryTask httpTask, Map<String, String> extraParams) {
        super(ctx, client, "StatusObjectFetchTask");
        this.context = ctx;
        this.client = client;
        this.scanConfig = scanConfig;
        this.extraParams = extraParams;
        this.prefs = prefs;
        this.ssdpTask = ssdpTask;
        this.nsdTask = nsdTask;
        this.httpTask = httpTask;

        // Each task owns its own Volley queue, created from the context it was given.
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    protected void execute() {
        Logger.info("StatusObjectFetchTask", "onConnected");
        // Each extra parameter is reported directly, with its value in the response position and
        // its key in the URL position of sendStatusObjectResult.
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                getReporter().sendStatusObjectResult("custom", extraParams.get(key), key);
            }
        }
        Map<String, ServiceConfig> serviceResults;
        if (ssdpTask != null && ssdpTask.getSsdpResults() != null) {
            for (SsdpDevice device : ssdpTask.getSsdpResults()) {
                Map<String, ServiceConfig> matchingSsdpServices = this.scanConfig.getStatusObjectTargets().findBySsdp(device.deviceType);
                if (matchingSsdpServices.size() > 0) {
                    try {
                        // A location that does not parse as a URL is logged and that device is
                        // skipped.
                        URL deviceUrl = new URL(device.location);
                        Map<String, ServiceConfig> serviceMap =
                            resultsByHost.get(deviceUrl.getHost());
                        if (serviceMap == null) {
                            serviceMap = new HashMap<String, ServiceConfig>();
                            resultsByHost.put(deviceUrl.getHost(), serviceMap);
                        }
                        serviceMap.putAll(matchingSsdpServices);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // NSD services are keyed by their address exactly as the NSD result gives it.
        if (nsdTask != null) {
            nsdTask.getResults();
            for (NsdService device : nsdTask.getResults()) {
                Map<String, ServiceConfig> matchingNsdServices =
                        this.scanConfig.getStatusObjectTargets().findByNsd(device.type);
                if (matchingNsdServices.size() > 0) {
                    Map<String, ServiceConfig> serviceMap =
                            resultsByHost.get(device.address);
                    if (serviceMap == null) {
                        serviceMap = new HashMap<String, ServiceConfig>();
                        resultsByHost.put(device.address, serviceMap);
                    }
                    serviceMap.putAll(matchingNsdServices);
                }
            }
        }

        // Every HTTP-discovered host receives all HTTP-type service targets with no per-device
        // matching; with no such targets this block adds nothing.
        if (httpTask != null) {
            List<DiscoveredHost> discovered = httpTask.getDevices();
            Map<String, ServiceConfig> matchingHttpServices =
                    this.scanConfig.getStatusObjectTargets().getHttpServices();
            if (matchingHttpServices.size() > 0) {
                for (DiscoveredHost device : discovered) {
                    Map<String, ServiceConfig> serviceMap =
                            resultsByHost.get(device.host);
                    if (serviceMap == null) {
                        serviceMap = new HashMap<String, ServiceConfig>();
                        resultsByHost.put(device.host, serviceMap);
                    }
                    serviceMap.putAll(matchingHttpServices);
                }
            }
        }

        Set<String> urlReferences = new HashSet<String>();
        Set<String> retryUrlSet = new HashSet<String>();

        for (String hostname : resultsByHost.keySet()) {
            serviceResults = resultsByHost.get(hostname);

            for (String key: serviceResults.keySet()) {
                ServiceConfig service = serviceResults.get(key);
                String prefix = service.prefix != null ? service.prefix : "http://";
                String port = service.port != null && !service.port.equalsIgnoreCase("") ? service.port : "80";
                String path = service.path != null ? service.path : "";
                String baseUrl = String.format("%s%s:%s%s", prefix, hostname, port, path);

                // The sets collapse a URL reached through several services or hosts into one
                // request.
                urlReferences.add(baseUrl);

                if (scanConfig.isStatusObjectFetchRetryEnabled() && service.retryAfter) {
                    retryUrlSet.add(baseUrl);
                }

                Set<String> keys = keysByUrl.get(baseUrl);
                if (keys == null) {
                    keys = new HashSet<String>();
                    keysByUrl.put(baseUrl, keys);
                }

                Map<String, String> reqHeaders = new HashMap<String, String>();
                // service.headers must be non-null here, since putAll on a null map throws
                // NullPointerException.
                reqHeaders.putAll(service.headers);
                headersByUrl.put(baseUrl, reqHeaders);

                if (service.body != null) {
                    bodyByUrl.put(baseUrl, service.body);
                }

                keys.add(key);
            }
        }

        // Only one request is in flight at a time, because each following one is issued from the
        // previous request's callback.
        pendingUrls.addAll(urlReferences);
        retryUrls.addAll(retryUrlSet);
        fetchNext();
    }

    /**
     * Issues the next request or ends the task. A cancelled task finishes with false; an empty
     * pending list either schedules the retry round or finishes with true.
     */
    void fetchNext() {
        if (isCancelled()) {
            finish(false);
            return;
        }

        if (pendingUrls.size() == 0) {
            if (retryUrls.size() > 0) {
                pendingUrls.addAll(retryUrls);
                retryUrls.clear();
                // This branch is reached only from a response or error callback, since retry URLs
                // are a subset of the first round's URLs; the no-argument Handler posts to that
                // thread's Looper.
                Handler handler = new Handler();
                handler.postDelayed(new SafeRunnable() {
                    @Override
                    public void execute() {
                        fetchNext();
                    }
                }, 60000);
            } else {
                finish(true);
            }
            return;
        }

        String url = pendingUrls.get(0);
        pendingUrls.remove(0);
        final String body = bodyByUrl.get(url);
        final Map<String, String> headers = new HashMap<String,String>();
        // Headers are copied per request so that the Content-Length added below stays out of
        // headersByUrl.
        headers.putAll(headersByUrl.get(url));
        int method;
        if (body != null) {
            // Content-Length comes from the string's character count; for ASCII text it equals the
            // UTF-8 byte count that getBody sends.
            headers.put("Content-Length", new Integer(body.length()).toString());
            method = Request.Method.POST;
        } else {
            method = Request.Method.GET;
        }

        StringRequest req = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info("StatusObjectFetchTask", "Hit for: " + url);
                        // Under the task lock, each key for the URL gets one result with the raw
                        // response text; fetchNext is still called when cancelled, because
                        // fetchNext itself finishes a cancelled task.
                        synchronized (StatusObjectFetchTask.this) {
                            Logger.verbose("StatusObjectFetchTask", "response", response);
                            if (!isCancelled()) {
                                Set keys = keysByUrl.get(url);
                                for (Object key : keys) {
                                    getReporter().sendStatusObjectResult((String)key, response, url);
                                }
                                fetchNext();
                            } else {
                                fetchNext();
                            }
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, timeouts included, moves straight on to the next URL, and nothing
                // is reported for it.
                Logger.info("StatusObjectFetchTask", "Error for: " + url);
                synchronized (StatusObjectFetchTask.this) {
                    fetchNext();
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                // A GET request has no body, so null is returned.
                byte[] bodyBytes = null;
                try {
                    if (body != null) {
                        bodyBytes = body.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    bodyBytes = null;
                }
                return bodyBytes;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Configured headers and Content-Length are layered over the base request's
                // headers, replacing any with the same name.
                Map<String, String> headersWithContent = new HashMap<String, String>(super.getHeaders());
                headersWithContent.putAll(headers);
                return headersWithContent;
            }
        };

        // 10000 ms timeout and zero automatic retries per attempt; the only second attempt a URL
        // gets comes from the retry list.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));

        requestQueue.add(req);
    }
}
