/*
 * Reports network-diagnostic results to a remote service as named JSON events, and sends a few
 * commands over the session API. Nearly every send method builds a JSONObject and passes it to
 * httpApi.sendEvent together with the inherited clientId and the sessionId set here. When masking
 * is on, IPv4 addresses in chosen fields and texts are swapped for random ones, and MAC addresses
 * are zeroed. The real-to-fake mapping lives in ipMappings and usedRandomIps for the life of the
 * instance, so one real address shows up under the same fake value in every event. Call
 * setSessionId and setMaskAddresses before the send methods, because each event reads both at the
 * moment it is built.
 */
package com.garnolix.androidsdk.client;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.http.HttpApi;
import com.garnolix.androidsdk.helpers.ConnectivityChecker;
import com.garnolix.androidsdk.helpers.HnapHelper;
import com.garnolix.androidsdk.helpers.HttpFetcher;
import com.garnolix.androidsdk.helpers.NsdWrapper;
import com.garnolix.androidsdk.helpers.SpeedTester;
import com.garnolix.androidsdk.helpers.SsdpSearch;
import com.garnolix.androidsdk.helpers.TraceRoute;
import com.garnolix.androidsdk.helpers.WifiSnapshot;
import com.garnolix.androidsdk.storage.PreferenceStore;
import com.garnolix.androidsdk.probes.DnsQueryTask;
import com.garnolix.androidsdk.probes.TcpPortCheck;
import com.garnolix.androidsdk.probes.UdpPortCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeClient extends GarnoLixClient {

    private final Pattern ipPattern = Pattern.compile("([1-9][0-9]{0,2}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})");
    /**
     * Attached to every event, and null until setSessionId is called.
     */
    private String sessionId;
    /**
     * A Java boolean field starts as false, so the masking helpers return their input unchanged
     * until setMaskAddresses(true) is called.
     */
    private boolean maskAddresses;
    /**
     * Real address to fake address. Entries are never removed, so a repeated address keeps one
     * fake value across all later events, even if masking is turned off and on again.
     */
    private Map<String, String> ipMappings = new HashMap();
    /**
     * The fake addresses already handed out. randomizeIp uses it to give no two real addresses the
     * same fake, and randomizeIps uses it to spot text that has already been masked.
     */
    private Set<String> usedRandomIps = new HashSet();


    public RealtimeClient(Context context, PreferenceStore preferenceStore, HttpApi httpApi, String garnoLixApiKey, UUID clientId) {
        super(context, preferenceStore, httpApi, garnoLixApiKey, clientId, "RealtimeClient");
    }

    private String randomizeIp(String actualIp) {
        if (!maskAddresses) {
            return actualIp;
        }
        // A null address passes through. In the callers, putting a null value into a JSONObject
        // removes that key, so the field is left out of the event.
        if (actualIp == null) {
            return actualIp;
        }
        // Assign this address a random IP that no other address uses yet
        while (! ipMappings.containsKey(actualIp)) {
            String randomIp = randomIpAddress();
            if (!usedRandomIps.contains(randomIp)) {
                ipMappings.put(actualIp, randomIp);
                usedRandomIps.add(randomIp);
            }
        }
        return ipMappings.get(actualIp);
    }

    private String randomizeIps(String ogString) {
        if (!maskAddresses) return ogString;
        if (ogString == null) return ogString;
        int loopCount = 0;
        while (loopCount < 100) {
            Matcher matcher = ipPattern.matcher(ogString);
            if (! matcher.find()) {
                return ogString;
            }
            do {
                String ip = matcher.group();
                // A match that is already a fake address ends the scan, and the text is returned
                // as it stands. This is what normally stops the outer loop one pass after every
                // address has been swapped.
                if (usedRandomIps.contains(ip)) {
                    return ogString;
                }
                // The same mapping as randomizeIp is used, so an address masked in a body matches
                // the masked value of that address in a separate field of the same or another
                // event.
                String randomIp = randomizeIp(ip);
                // Every occurrence of this address is swapped, but not the start of a longer one
                // (192.168.1.1 in 192.168.1.10). The matcher still walks the original text, so the
                // remaining finds in this pass can name addresses that were already swapped. Those
                // are skipped harmlessly because the replacement finds nothing left to change.
                ogString = ogString.replaceAll(Pattern.quote(ip) + "(?![0-9])", randomIp);
            } while (matcher.find());
            loopCount++;
        }
        return ogString;
    }

    /**
     * Masks only when masking is on and the text is not null. Any six hex pairs in a row match,
     * even inside a longer run, so "a1:b2:c3:d4:e5:f6:07" becomes "00:00:00:00:00:00:07".
     */
    private String maskMacAddresses(String ogString) {
        if (! maskAddresses || ogString == null) {
            return ogString;
        }
        // Both ':' and '-' separators are accepted, and the separators may be mixed within one
        // address. Every match becomes the fixed colon form.
        return ogString.replaceAll("[0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}", "00:00:00:00:00:00");
    }

    /**
     * Each part is Math.round(Math.random() * 255), a value from 0 to 255. For example, a draw of
     * 0.5 gives 127.5, which rounds to 128. The result carries no check against reserved ranges.
     */
    private static String randomIpAddress() {
        return String.valueOf(Math.round(Math.random() * 255)) + "."
                + String.valueOf(Math.round(Math.random() * 255)) + "."
                + String.valueOf(Math.round(Math.random() * 255)) + "."
                + String.valueOf(Math.round(Math.random() * 255));
    }

    public void start() {

    }

    public void stop() {

    }

    /**
     * Every send method below swallows JSONException in an empty catch, so a failed put leaves the
     * body partly filled and the event is still sent. The null last argument to sendEvent means no
     * callback is run for the reply.
     */
    public void sendUdpSessionTimeoutResult(int port, int timeout, boolean canCommunicate, int remotePingDelay) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("udp-session-timeout-port", port);
            jsonObject.put("udp-session-timeout", timeout);
            jsonObject.put("udp-session-timeout-can-communicate", canCommunicate);
            jsonObject.put("udp-session-timeout-max-timeout", remotePingDelay);
        } catch (JSONException e) {
        }
        this.httpApi.sendEvent("udp-session-timeout-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Reports the byte count with its timestamp. The event name and keys are what the receiving
     * side tells sent and received apart by.
     */
    public void sendSocketBytesSent(int bytesSent, long timeStamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("socket-connection-bytes-sent", bytesSent);
            jsonObject.put("socket-connection-bytes-sent-timestamp", timeStamp);
        } catch (JSONException e) {
        }
        this.httpApi.sendEvent("socket-connection-bytes-sent-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Mirror of sendSocketBytesSent, with "received" keys and event name.
     */
    public void sendSocketBytesReceived(int bytesReceived,long timestamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("socket-connection-bytes-received", bytesReceived);
            jsonObject.put("socket-connection-bytes-received-timestamp", timestamp);
        } catch (JSONException e) {
        }
        this.httpApi.sendEvent("socket-connection-bytes-received-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Sends a command whose only parameter is the port, and the service's reply list goes to the
     * caller's callback. Unlike finishAnalysis, session and session.api are not null-checked here,
     * so the session must exist before this call.
     */
    public void openTcpPortForTest(int port, GarnoLixCallback<List<Object>> garnoLixCallback) {
        List<Object> params = new ArrayList();
        params.add(Integer.valueOf(port));
        this.session.api.sendCommand("open-tcp-port-for-test", params, garnoLixCallback);
    }

    public void openUdpPortForTest(int port, GarnoLixCallback<List<Object>> garnoLixCallback) {
        List<Object> params = new ArrayList();
        params.add(Integer.valueOf(port));
        this.session.api.sendCommand("open-udp-port-for-test", params, garnoLixCallback);
    }

    /**
     * Takes no parameters; the host and port come back in the callback's list.
     */
    public void getUdpHostAndPortForSessionTest(GarnoLixCallback<List<Object>> callback) {
        this.session.api.sendCommand("get-udp-host-and-port-for-session-test", new ArrayList(), callback);
    }

    public void getNetworkInfo(GarnoLixCallback<JSONObject> callback) {
        this.httpApi.getNetworkInfo(callback);
    }

    public void checkConnected(GarnoLixCallback<Boolean> garnoLixCallback) {
        this.httpApi.checkConnected(this.clientId, garnoLixCallback);
    }

    /**
     * The whole query result is nested under a single key through its own toJson. No address
     * masking is applied to it here.
     */
    public void sendDnsQueryResult(DnsQueryTask.DnsQueryResult dnsQueryResult) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("dns-query-result", dnsQueryResult.toJson());
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("dns-query-result", this.clientId, this.sessionId, jsonBody, null);
    }

    /**
     * Sends whether the port could be opened and whether it answered as separate flags.
     */
    public void sendTcpPortCheckResult(TcpPortCheck.TcpPortCheckResult tcpPortCheckResult) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tcp-port-check-result-port", tcpPortCheckResult.port);
            jsonBody.put("tcp-port-check-result-can-open", tcpPortCheckResult.opened);
            jsonBody.put("tcp-port-check-result-can-communicate", tcpPortCheckResult.responded);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("tcp-port-check-result", this.clientId, this.sessionId, jsonBody, null);
    }

    public void sendUdpPortCheckResult(UdpPortCheck.UdpPortCheckResult udpPortCheckResult) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("udp-port-check-result-port", udpPortCheckResult.port);
            jsonBody.put("udp-port-check-result-can-communicate", udpPortCheckResult.responded);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("udp-port-check-result", this.clientId, this.sessionId, jsonBody, null);
    }

    /**
     * The TXT attributes are copied key by key into a nested object. Only the service address is
     * masked; the domain, name, type and TXT values are sent as given.
     */
    public void sendMdnsQueryResult(NsdWrapper.NsdService result) {
        JSONObject jsonBody = new JSONObject();
        JSONObject txtRecords = new JSONObject();

        try {
            for (String key : result.attributes.keySet()) {
                String val = result.attributes.get(key);
                txtRecords.put(key, val);
            }

            jsonBody.put("mdns-query-result-ip", this.randomizeIp(result.address));
            jsonBody.put("mdns-query-result-hostname", result.domain);
            jsonBody.put("mdns-query-result-service-name", result.name);
            jsonBody.put("mdns-query-result-service-type", result.type);
            jsonBody.put("mdns-query-result-txt-records", txtRecords);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("mdns-query-result", this.clientId, this.sessionId, jsonBody, null);
    }

    /**
     * Sends the status code, the headers as an object, and the body with IPs masked and then MACs
     * zeroed. The response IP goes through the same mapping, so it equals the masked form of that
     * address in the body.
     */
    public void sendHttpResult(HttpFetcher.FetchResult fetchResult) {
        JSONObject jsonBody = new JSONObject();
        JSONObject httpResultJsonBody = new JSONObject();
        JSONObject headerMap = new JSONObject();

        try {
            for (String key : fetchResult.headers.keySet()) {
                String val = fetchResult.headers.get(key);
                headerMap.put(key, val);
            }

            httpResultJsonBody.put("resultCode", fetchResult.resultCode);
            httpResultJsonBody.put("headerObj", headerMap);
            httpResultJsonBody.put("bodyString", this.maskMacAddresses(this.randomizeIps(fetchResult.body)));

            jsonBody.put("http-result-ip", this.randomizeIp(fetchResult.ip));
            jsonBody.put("http-result", httpResultJsonBody);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("http-result", this.clientId, this.sessionId, jsonBody, null);
    }

    public void sendTraceRouteResult(TraceRoute.TraceResult traceResult) {}

    /**
     * The server result is nested through its own toJson.
     */
    public void sendSpeedTestResult(SpeedTester.TestServer testServer) {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("speed-test-result", testServer.toJson());
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("speed-test-result", this.clientId, this.sessionId, jsonBody, null);
    }

    /**
     * Builds one JSON entry per scanned network, masking ipAddress and gatewayIpAddress when
     * present. dnsServerList is stripped only from these all-results entries; the
     * connected-network object below keeps whatever its toJson produced.
     */
    public void sendWifiInformationResult(WifiSnapshot wifiSnapshot) {
        JSONArray networksJsonBody = new JSONArray();

        for (WifiSnapshot.WifiNetwork2 wifiNetwork : wifiSnapshot.getNetworks()) {
            JSONObject jsonObject = wifiNetwork.toJson();

            if (jsonObject.has("ipAddress")) {
                try {
                    // optString with a null fallback plus the null pass-through in randomizeIp
                    // means an unusable value is put back as null. If the put throws, the stack
                    // trace is printed and the entry keeps its earlier value.
                    jsonObject.put("ipAddress", this.randomizeIp(jsonObject.optString("ipAddress", null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject.has("dnsServerList")) {
                jsonObject.remove("dnsServerList");
            }

            if (jsonObject.has("gatewayIpAddress")) {
                try {
                    jsonObject.put("gatewayIpAddress", this.randomizeIp(jsonObject.optString("gatewayIpAddress", null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            networksJsonBody.put(jsonObject);
        }

        JSONObject jsonBody = new JSONObject();

        try {
            // This call sits inside the outer try, so a JSONException from it skips both puts
            // below, and the event goes out with an empty body. Only JSONException is caught.
            JSONObject connectedNetwork = wifiSnapshot.getCurrentNetwork().toJson();

            if (connectedNetwork.has("ipAddress")) {
                try {
                    connectedNetwork.put("ipAddress", this.randomizeIp(connectedNetwork.optString("ipAddress", null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (connectedNetwork.has("gatewayIpAddress")) {
                try {
                    connectedNetwork.put("gatewayIpAddress", this.randomizeIp(connectedNetwork.optString("gatewayIpAddress", null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            jsonBody.put("connected-result", connectedNetwork);
            jsonBody.put("all-results", networksJsonBody);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("wifi-information-result", this.clientId, this.sessionId, jsonBody, null);
    }

    /**
     * Events read this field when they are built, so any event sent before this call carries the
     * earlier id, or null.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Sends the session id and an {ip, port} object as the two command parameters. The callback
     * gets the first reply element when it is a Boolean, and false for an empty reply or any other
     * type; for example, [true] gives true and ["ok"] gives false. If building the object throws
     * JSONException, the stack trace is printed and the callback is never called.
     */
    public void identify(String ip, int port, GarnoLixCallback<Boolean> callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ip", ip);
            jsonObject.put("port", port);

            List<Object> params = new ArrayList();
            params.add(this.sessionId);
            params.add(jsonObject);
            this.session.api.sendCommand("identify", params, new GarnoLixCallback<List<Object>>() {
                @Override
                public void onResponse(List<Object> result) {
                    if (result.size() == 0) {
                        callback.onResponse(false);
                        return;
                    }
                    if (result.get(0) instanceof Boolean) {
                        callback.onResponse(Boolean.valueOf(((Boolean) result.get(0)).booleanValue()));
                    } else {
                        callback.onResponse(false);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkHost(String ip, GarnoLixCallback<Boolean> callback) {
        this.httpApi.checkHost(this.clientId, ip, callback);
    }

    /**
     * Host and trace text are sent as given, without masking.
     */
    public void sendTracerouteResult(String host, String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("traceroute-hostname", host);
            jsonObject.put("traceroute-result", result);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("traceroute-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Sends the UPnP command, the router's raw response and the timestamp, all without masking.
     */
    public void sendUpnpCommandResult(String command, String routerResponse, long timestamp) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("upnp-command-result-command", command);
            jsonObject.put("upnp-command-result-response", routerResponse);
            jsonObject.put("upnp-command-result-timestamp", timestamp);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("upnp-command-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Name, body and path are sent as given.
     */
    public void sendStatusObjectResult(String name, String body, String path) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("status-object-result-name", name);
            jsonObject.put("status-object-result-body", body);
            jsonObject.put("status-object-result-path", path);
        } catch (JSONException e) {}

        this.httpApi.sendEvent("status-object-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * The custom server and expected reverse result keys are added only when they are non-null, so
     * the receiver can tell "not used" from an empty value.
     */
    public void sendDnsResult(String hostname, String result, String customServer, String expectedReverseResult) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("dns-hostname", hostname);
            jsonObject.put("dns-result", result);
            if (customServer != null) {
                jsonObject.put("dns-custom-server", customServer);
            }

            if (expectedReverseResult != null) {
                jsonObject.put("dns-expected-reverse-result", expectedReverseResult);
            }
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("dns-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * The trace entries are copied in list order into an array; the target ip is not masked here.
     */
    public void sendNetworkMapTracerouteResult(String ip, String name, List<String> result) {
        JSONObject jsonObject = new JSONObject();
        JSONArray traceArr = new JSONArray();

        try {
            for (String entry : result) {
                traceArr.put(entry);
            }

            jsonObject.put("network-map-traceroute-result-ip", ip);
            jsonObject.put("network-map-traceroute-result-name", name);
            jsonObject.put("network-map-traceroute-result-traceroute", traceArr);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("network-map-traceroute-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * The target is masked. The times are unboxed before the try, so a null list entry throws
     * NullPointerException out of this method, and no event is sent.
     */
    public void sendLocalDevicePingBlasterResult(String ip, String name, boolean isTcp, List<Integer> result) {
        JSONObject jsonObject = new JSONObject();
        JSONArray pingTimes = new JSONArray();

        for (Integer pingTime : result) {
            pingTimes.put(pingTime.intValue());
        }

        try {
            jsonObject.put("local-device-ping-blaster-target", this.randomizeIp(ip));
            jsonObject.put("local-device-ping-blaster-result", pingTimes);
            jsonObject.put("local-device-ping-blaster-is-tcp", isTcp);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("local-device-ping-blaster-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Each HNAP result is nested through toJson, and the queried ip is masked.
     */
    public void sendHnapResults(String ip, List<HnapHelper.HnapResult> result) {
        JSONObject jsonObject = new JSONObject();
        JSONArray resultArr = new JSONArray();

        try {
            for (HnapHelper.HnapResult hnapResult : result) {
                resultArr.put(hnapResult.toJson());
            }

            jsonObject.put("hnap-results-ip", this.randomizeIp(ip));
            jsonObject.put("hnap-results", resultArr);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("hnap-results", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Same shape as the local variant, but the target is sent unmasked under ping-blaster keys.
     */
    public void sendPingBlasterResult(String ip, boolean isTcp, List<Integer> result) {
        JSONObject jsonObject = new JSONObject();
        JSONArray pingTimes = new JSONArray();

        for (Integer pingTime : result) {
            pingTimes.put(pingTime.intValue());
        }

        try {
            jsonObject.put("ping-blaster-target", ip);
            jsonObject.put("ping-blaster-result", pingTimes);
            jsonObject.put("ping-blaster-is-tcp", isTcp);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("ping-blaster-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Each check result is serialized through toJson into one list, sent as a single event.
     */
    public void sendConnectivityCheckResult(List<ConnectivityChecker.ConnectivityCheckResult> result) {
        JSONArray resultArr = new JSONArray();

        for (ConnectivityChecker.ConnectivityCheckResult r : result) {
            resultArr.put(r.toJson());
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("connectivity-check-result-list", resultArr);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("connectivity-check-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Sends one event per device, then one completion event with the masked router address; an
     * empty list sends only the completion event. Each device's query text has IPs masked and then
     * MACs zeroed. If the device JSON has no "query" string, getString throws, and that device's
     * event goes out with an empty body.
     */
    public void sendSsdpQueryResults(List<SsdpSearch.SsdpDevice> result, String routerIp) {
        for (SsdpSearch.SsdpDevice aResult : result) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject resultJson = aResult.toJson();
                resultJson.put("query", this.maskMacAddresses(this.randomizeIps(resultJson.getString("query"))));
                jsonObject.put("ssdp-query-result", resultJson);
            } catch (JSONException e) {

            }

            this.httpApi.sendEvent("ssdp-query-result", this.clientId, this.sessionId, jsonObject, null);
        }

        JSONObject completeObj = new JSONObject();
        try {
            completeObj.put("router-ip", this.randomizeIp(routerIp));
        } catch (JSONException e) {

        }

        this.httpApi.sendEvent("ssdp-query-complete", this.clientId, this.sessionId, completeObj, null);
    }

    /**
     * Each key is masked through the per-address mapping, and the values are sent as given.
     * Distinct real keys always get distinct fakes, so no entry overwrites another.
     */
    public void sendArpCacheResult(Map<String, String> result) {
        JSONObject jsonObject = new JSONObject();
        JSONObject resultMap = new JSONObject();

        try {
            for (String key : result.keySet()) {
                String value = result.get(key);
                resultMap.put(this.randomizeIp(key), value);
            }

            jsonObject.put("arp-cache-result", resultMap);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("arp-cache-result", this.clientId, this.sessionId, jsonObject, null);
    }

    public void checkArpCache(Map<String, String> arpCache, GarnoLixCallback<Boolean> callback) {
        this.httpApi.checkArpCache(this.clientId, arpCache, callback);
    }

    /**
     * Fire-and-forget: no callback is passed, so the result of the scan is not seen here.
     */
    public void scanHosts(Set<String> ipsToCheck, int delay) {
        this.httpApi.scanHosts(this.clientId, ipsToCheck, delay, null);
    }

    /**
     * Unlike the other command senders, this one checks session and its api first and does nothing
     * if either is missing. It uses the overload without a callback.
     */
    public void finishAnalysis() {
        if (this.session != null && this.session.api != null) {
            this.session.api.sendCommand("finish-analysis", new ArrayList());
        }
    }

    /**
     * Sends an empty body with a callback that ignores the reply.
     */
    public void complete() {
        JSONObject jsonObj = new JSONObject();
        this.httpApi.sendEvent("complete", this.clientId, this.sessionId, jsonObj, new GarnoLixCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        });
    }

    /**
     * Affects only calls made after it; ipMappings and usedRandomIps are kept, so turning masking
     * back on reuses earlier fakes.
     */
    public void setMaskAddresses(boolean maskAddresses) {
        this.maskAddresses = maskAddresses;
    }

    /**
     * The reason text is sent as given.
     */
    public void sendAnalysisTerminated(String reason) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("analysis-terminated-reason", reason);
        } catch (JSONException e) {}

        this.httpApi.sendEvent("analysis-terminated", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Reports a task's name and state as plain strings.
     */
    public void sendTaskStateResult(String name, String state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task-state-result-name", name);
            jsonObject.put("task-state-result-state", state);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("task-state-result", this.clientId, this.sessionId, jsonObject, null);
    }

    public void sendBroadcastResult(String host, String port, String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the host is masked. The port is sent as it is.
            jsonObject.put("broadcast-result-ip", this.randomizeIp(host));
            jsonObject.put("broadcast-result-port", port);
            jsonObject.put("broadcast-result-base64-data", result);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("broadcast-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * Each ip key is masked and its hostnames are copied in order, unmasked. A null hostname list
     * throws NullPointerException, which the JSONException catch does not stop.
     */
    public void sendIpToHostnameResult(Map<String, List<String>> update) {
        JSONObject jsonObject = new JSONObject();
        JSONObject resultObj = new JSONObject();

        try {
            for (String ip : update.keySet()) {
                JSONArray hostnames = new JSONArray();

                List<String> singlePart = update.get(ip);
                for (String hostname : singlePart) {
                    hostnames.put(hostname);
                }

                resultObj.put(this.randomizeIp(ip), hostnames);
            }

            jsonObject.put("ip-to-hostname-result", resultObj);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("ip-to-hostname-result", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * The event carries an empty body; the event name alone is the signal.
     */
    public void sendBatterySaverToggled() {
        JSONObject jsonObject = new JSONObject();
        this.httpApi.sendEvent("battery-saver-toggled", this.clientId, this.sessionId, jsonObject, null);
    }

    /**
     * The host is masked and the identifier is sent as given.
     */
    public void sendTcpDeviceIdentificationResult(String host, String identifier) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tcp-device-identification-result-host", this.randomizeIp(host));
            jsonObject.put("tcp-device-identification-result-identifier", identifier);
        } catch (JSONException e) {
        }

        this.httpApi.sendEvent("tcp-device-identification-result", this.clientId, this.sessionId, jsonObject, null);
    }
}
