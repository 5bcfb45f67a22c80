package com.garnolix.androidsdk.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device discovery settings keyed by service tag; SSDP and NSD search targets are merged across
 * all services into the two sets.
 */
public class DiscoveryConfig {

    Map<String, ServiceConfig> services = new HashMap<>();
    Set<String> ssdpTargets = new HashSet<>();
    Set<String> nsdTargets = new HashSet<>();

    /**
     * The filter is a regex matched anywhere within st, ignoring case; a service with no
     * ssdpFilter never matches. A null st returns an empty map.
     */
    public Map<String, ServiceConfig> findBySsdp(String st) {
        Map<String, ServiceConfig> matches = new HashMap<>();
        if (st == null) {
            return matches;
        }
        for (String tag : services.keySet()) {
            ServiceConfig config = services.get(tag);
            // The pattern is compiled on every call; an invalid filter throws
            // PatternSyntaxException here, not at load time.
            if (config.ssdpFilter != null && Pattern.compile(config.ssdpFilter, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(st).find()) {
                matches.put(tag, config);
            }
        }
        return matches;
    }

    public Set<String> getSsdpTargets() {
        return ssdpTargets;
    }

    /**
     * Merges into the current state rather than replacing it. A bad entry is skipped, but targets
     * it added before the error stay in the shared sets.
     */
    public void load(JSONObject config) {
        Iterator<String> iterator = config.keys();
        while (iterator.hasNext()) {
            try {
                String tag = iterator.next();
                JSONObject entry = config.getJSONObject(tag);
                if (entry.has("ssdpSearchTargets")) {
                    JSONArray targets = entry.getJSONArray("ssdpSearchTargets");
                    for (int i = 0; i < targets.length(); i++) {
                        ssdpTargets.add(targets.getString(i));
                    }
                }
                if (entry.has("nsdSearchTargets")) {
                    JSONArray targets = entry.getJSONArray("nsdSearchTargets");
                    for (int i = 0; i < targets.length(); i++) {
                        nsdTargets.add(targets.getString(i));
                    }
                }
                // A later load with the same tag replaces that service's config.
                services.put(tag, new ServiceConfig(entry));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same matching rules as findBySsdp, applied to the NSD service type.
     */
    public Map<String, ServiceConfig> findByNsd(String serviceType) {
        Map<String, ServiceConfig> matches = new HashMap<>();
        if (serviceType == null) {
            return matches;
        }
        for (String tag : services.keySet()) {
            ServiceConfig config = services.get(tag);
            if (config.nsdFilter != null && Pattern.compile(config.nsdFilter, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(serviceType).find()) {
                matches.put(tag, config);
            }
        }
        return matches;
    }

    public Set<String> getNsdTargets() {
        return nsdTargets;
    }

    public Map<String, ServiceConfig> getHttpServices() {
        Map<String, ServiceConfig> httpServices = new HashMap<>();
        for (String tag : services.keySet()) {
            ServiceConfig config = services.get(tag);
            if (config.httpDiscoverable) {
                httpServices.put(tag, config);
            }
        }
        return httpServices;
    }

    /**
     * An inner class, so each instance holds a reference to its DiscoveryConfig.
     */
    public class ServiceConfig {
        public boolean httpDiscoverable;
        public ArrayList<String> ssdpTargets = new ArrayList<>();
        public ArrayList<String> nsdTargets = new ArrayList<>();
        public String ssdpFilter;
        public String nsdFilter;
        public String path;
        public String prefix;
        public Map<String, String> headers = new HashMap<>();
        /**
         * port is stored as a string and defaults to "80" when the config has none.
         */
        public String port = "80";
        public String body;
        public boolean retryAfter;

        /**
         * Fields are read in order; a JSONException stops at the failing field and leaves that
         * field and all later ones at their defaults.
         */
        ServiceConfig(JSONObject config) {
            try {
                if (config.has("ssdpSearchTargets")) {
                    JSONArray targets = config.getJSONArray("ssdpSearchTargets");
                    for (int i = 0; i < targets.length(); i++) {
                        ssdpTargets.add(targets.getString(i));
                    }
                }

                if (config.has("ssdpSearchFilter")) {
                    ssdpFilter = config.getString("ssdpSearchFilter");
                }

                if (config.has("nsdSearchTargets")) {
                    JSONArray targets = config.getJSONArray("nsdSearchTargets");
                    for (int i = 0; i < targets.length(); i++) {
                        nsdTargets.add(targets.getString(i));
                    }
                }

                if (config.has("nsdSearchFilter")) {
                    nsdFilter = config.getString("nsdSearchFilter");
                }

                if (config.has("path")) {
                    path = config.getString("path");
                }
                if (config.has("httpDiscoverable")) {
                    httpDiscoverable = config.getBoolean("httpDiscoverable");
                }
                if (config.has("prefix")) {
                    prefix = config.getString("prefix");
                }
                if (config.has("port")) {
                    port = config.getString("port");
                }
                if (config.has("headers")) {
                    JSONObject jsonHeaders = config.getJSONObject("headers");
                    Iterator<String> iterator = jsonHeaders.keys();
                    while (iterator.hasNext()) {
                        String name = iterator.next();
                        headers.put(name, jsonHeaders.getString(name));
                    }
                }
                if (config.has("body")) {
                    body = config.getString("body");
                }
                // The JSON key is retryAfter60Seconds, but only the flag is stored here.
                if (config.has("retryAfter60Seconds")) {
                    retryAfter = config.getBoolean("retryAfter60Seconds");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
