/*
 * Public entry point that hands out one cached wrapper per context and API key, optionally with a
 * user id, and forwards each call to a GarnoLixApiInternal it builds and owns. Most forwarding
 * methods catch any Exception, pass it to the ExceptionReporter singleton and return normally, so
 * callers get null or nothing instead of a throw; getClientConfig, setCheckForBatterySaver and
 * setSpeedTestCallback forward with no such guard. destroy, runAnalysis and runQuickAnalysis are
 * synchronized on the wrapper, so on one instance only one of them executes at a time.
 */
package com.garnolix.androidsdk;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.garnolix.androidsdk.helpers.ExceptionReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class GarnoLixApi {
    public static final String SDK_VERSION = "5.0.2";
    /**
     * Instances are cached per context and then per key; contexts are held weakly, so a context
     * that is no longer used elsewhere can be collected with its entry.
     */
    private static final Map<Context, Map<String, GarnoLixApi>> contextMap = new WeakHashMap<>();
    /**
     * Assigned once in a constructor and never replaced; every public method delegates to this
     * object.
     */
    private final GarnoLixApiInternal mGarnoLixApi;

    /**
     * Creates the per-context map on first use, then the instance on first use of this key, and
     * returns the cached one afterwards. If the constructor throws for a null context or key,
     * nothing is stored under that key, so a later call tries again.
     */
    public static GarnoLixApi getInstance(Context context, String apiKey) {
        if (!contextMap.containsKey(context)) {
            contextMap.put(context, new HashMap<>());
        }
        Map<String, GarnoLixApi> map = contextMap.get(context);
        if (!map.containsKey(apiKey)) {
            map.put(apiKey, new GarnoLixApi(context, apiKey));
        }
        return map.get(apiKey);
    }

    /**
     * Same lookup, but the key is apiKey concatenated with the UUID's string form and lives in the
     * same per-context map as the plain keys, so a key with a user id gets an instance separate
     * from the key alone, and repeated calls with both return that one instance.
     */
    public static GarnoLixApi getInstance(Context context, String apiKey, UUID userId) {
        if (!contextMap.containsKey(context)) {
            contextMap.put(context, new HashMap<>());
        }
        Map<String, GarnoLixApi> map = contextMap.get(context);
        if (!map.containsKey(apiKey + userId)) {
            map.put(apiKey + userId, new GarnoLixApi(context, apiKey, userId));
        }
        return map.get(apiKey + userId);
    }

    /**
     * Rejects a null context or key with IllegalArgumentException before the internal object is
     * built.
     */
    private GarnoLixApi(Context context, String apiKey) {
        if (context == null) {
            throw new IllegalArgumentException("No context provided");
        } else if (apiKey == null) {
            throw new IllegalArgumentException("No ApiKey provided");
        } else {
            this.mGarnoLixApi = new GarnoLixApiInternal(context, apiKey);
        }
    }

    /**
     * Also rejects a null user id; the checks run context, key, id in that order, so the message
     * names the first missing one.
     */
    private GarnoLixApi(Context context, String apiKey, UUID id) {
        if (context == null) {
            throw new IllegalArgumentException("No context provided");
        } else if (apiKey == null) {
            throw new IllegalArgumentException("No ApiKey provided");
        } else if (id == null) {
            throw new IllegalArgumentException("No UserId provided");
        } else {
            this.mGarnoLixApi = new GarnoLixApiInternal(context, apiKey, id);
        }
    }

    /**
     * Reports any exception from the internal lookup and returns null in its place.
     */
    public String getUserId() {
        try {
            return this.mGarnoLixApi.getUserId();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
            return null;
        }
    }

    /**
     * Not guarded: anything fetchServerInfo throws reaches the caller.
     */
    public void getClientConfig(GarnoLixCallback<JSONObject> callback) {
        this.mGarnoLixApi.fetchServerInfo(callback);
    }

    public void setUsername(String username) {
        try {
            this.mGarnoLixApi.setUsername(username);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void setEmail(String email) {
        try {
            this.mGarnoLixApi.setEmail(email);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void setName(String firstname, String surname) {
        try {
            this.mGarnoLixApi.setName(firstname, surname);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void setCheckForBatterySaver(boolean check) {
        this.mGarnoLixApi.setCheckForBatterySaver(check);
    }

    public void checkWiFiPasswordForSpecialCharacters(String password) {
        try {
            this.mGarnoLixApi.checkWiFiPasswordForSpecialCharacters(password);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void addStatusObject(String key, String value) {
        try {
            this.mGarnoLixApi.addStatusObject(key, value);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void clearStatusObjects() {
        try {
            this.mGarnoLixApi.clearStatusObjects();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    /**
     * Hands the callback to the internal setLocationCallback; there is no try/catch, so failures
     * propagate.
     */
    public void setSpeedTestCallback(GarnoLixCallback<Pair<Double, Double>> callback) {
        this.mGarnoLixApi.setLocationCallback(callback);
    }

    public void setProxyClientHandler(GarnoLixProxyHandler handler) {
        try {
            this.mGarnoLixApi.setProxyClientHandler(handler);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void connectProxyClient() {
        try {
            this.mGarnoLixApi.connectProxyClient();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void disconnectProxyClient() {
        try {
            this.mGarnoLixApi.disconnectProxyClient();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void addCustomIp(String address) {
        try {
            this.mGarnoLixApi.addCustomIp(address);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void trackPhoto(byte[] imageData, GarnoLixCallback<Boolean> callback) {
        try {
            this.mGarnoLixApi.trackPhoto(imageData, callback);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void trackEvent(String tag) {
        try {
            this.mGarnoLixApi.trackEvent(tag);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    /**
     * Holds the same lock as the two analysis methods, so it waits while either one is executing
     * on this wrapper.
     */
    public synchronized void destroy() {
        try {
            this.mGarnoLixApi.destroy();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public void generateUsername(GarnoLixCallback<String> onUsernameReturned) {
        try {
            this.mGarnoLixApi.generateUsername(onUsernameReturned);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public synchronized void runAnalysis(GarnoLixAnalysisHandler handler) {
        try {
            // getUserId reports its own failures and yields null, so this log line prints null
            // rather than aborting the analysis.
            Log.d("XD", "USERID: " + getUserId());
            this.mGarnoLixApi.runAnalysis(handler);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    /**
     * Same lock as runAnalysis and destroy, so the two analyses never overlap on one wrapper.
     */
    public synchronized void runQuickAnalysis(GarnoLixAnalysisHandler handler) {
        try {
            this.mGarnoLixApi.runQuickAnalysis(handler);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }
}
