/*
 * Wraps the GarnoLix server endpoints in callback methods that build a JSON or form payload, add
 * the X-RT-API-KEY header, and hand the caller a parsed reply, a success flag, or null on failure.
 * Analysis commands from sendEvent go into a shared FIFO queue. drainQueue takes a run of
 * consecutive commands that share an analysis id, and sendBatch posts that run as one commandList.
 * The reply handlers then either release the queue for the next run or, after a 100 ms delay, put
 * the run back at the front with a halved batch size. The queue, the sending flag and batchSize
 * are shared state, touched only while holding the HttpApi instance lock.
 */
package com.garnolix.androidsdk.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.a.a.a.i;
import com.a.a.a.l;
import com.a.a.a.m;
import com.a.a.e;
import com.a.a.n;
import com.a.a.o;
import com.a.a.p;
import com.a.a.u;
import com.garnolix.androidsdk.GarnoLixApi;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.SafeRunnable;
import com.garnolix.androidsdk.client.ServerEntry;
import com.garnolix.androidsdk.helpers.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the GarnoLix HTTP endpoints. Every request carries the API key in X-RT-API-KEY.
 * Analysis commands go through an ordered queue and are sent in batches, one batch in flight at a
 * time. The other calls are sent straight to the request queue.
 */
public class HttpApi {
    /**
     * Holds one analysis command until drainQueue puts it into a batch. All fields are final and
     * set at construction, so a requeued command is resent with the same body and callback.
     */
    private class QueuedCommand {

        final String command;
        final UUID clientId;
        final String analysisId;
        final JSONObject body;
        final GarnoLixCallback<JSONObject> callback;

        public QueuedCommand(String command, UUID clientId, String analysisId, JSONObject body, GarnoLixCallback<JSONObject> callback) {
            this.command = command;
            this.clientId = clientId;
            this.analysisId = analysisId;
            this.body = body;
            this.callback = callback;
        }

    }

    /**
     * Pending commands in send order. New commands go to the tail and a failed batch goes back to
     * the head, and every access to the queue is made while holding the HttpApi lock.
     */
    LinkedList<QueuedCommand> queue = new LinkedList<>();
    /**
     * True from the moment drainQueue takes a batch until a reply handler or the delayed requeue
     * clears it. While it is true, drainQueue returns at once, which is what keeps a single batch
     * in flight.
     */
    boolean sending = false;
    /**
     * Upper bound on the commands taken into one batch. It starts at 1, grows to at least twice
     * the size of a batch that succeeds, and drops to half (never below 1) the size of one that
     * fails: 4 sent successfully give at least 8, and 5 that fail give 2.
     */
    int batchSize = 1;
    /**
     * Called with null whenever drainQueue finds the queue empty while nothing is sending. That
     * can happen after every completed batch, so it may fire many times.
     */
    GarnoLixCallback<Void> drainCallback;
    /**
     * Used only by fetchAnalysisId, to read the app's package name and version name.
     */
    private Context context;

    /**
     * Sends one run built by drainQueue. The list is never empty and all entries share one
     * analysis id, which is why the headers below read ids from the first entry only. The handlers
     * run later and take the same instance lock before touching queue, sending or batchSize.
     */
    private synchronized void sendBatch(final List<QueuedCommand> commands) {
        String url = baseUrl + "/analysis/handle-bulk";

        // Captured here so that both failure paths can post their requeue runnables with a delay.
        final Handler handler = GarnoLixCallback.getHandler();

        l request =
                new l(2, url, new p.b<String>() {
                    // Three outcomes: a null reply is retried after a delay; a reply whose success
                    // flag is false, or that fails to parse, drops the batch; a successful reply
                    // answers every command in the batch.
                    @Override
                    public void a(String response) {
                        synchronized (HttpApi.this) {
                            if (response == null) {
                                // Requeue the batch in its original order and retry with a smaller batch
                                handler.postDelayed(new SafeRunnable() {
                                    @Override
                                    public void execute() {
                                        synchronized (HttpApi.this) {
                                            // Walking backwards with addFirst puts the batch back
                                            // in its original order ahead of anything enqueued
                                            // meanwhile: batch [A,B] with queue [C] gives [B,C],
                                            // then [A,B,C].
                                            for (int i = commands.size() - 1; i >= 0; -- i) {
                                                queue.addFirst(commands.get(i));
                                            }
                                            // Halves the batch limit for the retry. A single
                                            // failing command gives 1/2 = 0, which is clamped back
                                            // to 1 so the next drain still takes one command.
                                            batchSize = Math.max(1, commands.size() / 2);
                                            sending = false;
                                            // Called only after sending is cleared. Otherwise
                                            // drainQueue would return at once and the requeued
                                            // commands would wait until the next sendEvent.
                                            drainQueue();
                                        }
                                    }
                                }, 100);
                                return;
                            }
                            try {
                                // The reply must be a JSON object with a boolean success field. A
                                // missing or non-boolean field makes getBoolean throw
                                // JSONException, which the catch below handles like a parse
                                // failure.
                                JSONObject json = new JSONObject(response);
                                // When success is false, the commands are dropped without being
                                // answered and the queue moves on to the next batch.
                                if (!json.getBoolean("success")) {
                                    sending = false;
                                    drainQueue();
                                    return;
                                }
                                // Grow the batch size after a successful send
                                batchSize = Math.max(batchSize, commands.size() * 2);
                                sending = false;
                                // The next batch is taken before these callbacks run. If the queue
                                // is now empty, the drain callback therefore fires before the
                                // callbacks of the commands just answered.
                                drainQueue();
                                for (QueuedCommand command : commands) {
                                    if (command.callback != null) {
                                        try {
                                            // Every command in the batch receives the same whole
                                            // reply object, not a result of its own. A callback
                                            // that throws is logged, and the remaining callbacks
                                            // are still called.
                                            command.callback.onResponse(json);
                                        }
                                        catch (Exception e) {
                                            Logger.error("GarnoLix:HttpApi", "analysisRequest callback error: " + e);
                                        }
                                    }
                                }
                            }
                            catch (Exception e) {
                                Logger.error("GarnoLix:HttpApi", "analysisRequest response error: " + e);
                                // Parse errors and missing success fields end up here. The batch
                                // is neither requeued nor answered, and the queue moves on to the
                                // next run.
                                if (e instanceof JSONException) {
                                    sending = false;
                                    drainQueue();
                                }
                            }
                        }
                    }
                }, new p.a() {
                    @Override
                    public void a(u error) {
                        Logger.error("GarnoLix:HttpApi", "analysisRequest error: " + error);
                        // sending stays true during the 100 ms delay, so an enqueue in that
                        // window cannot send a new batch ahead of the requeued one.
                        handler.postDelayed(new SafeRunnable() {
                            @Override
                            public void execute() {
                                synchronized (HttpApi.this) {
                                    // Same order-preserving requeue as in the null-reply path, so
                                    // a failed batch is retried before anything enqueued after it.
                                    for (int i = commands.size() - 1; i >= 0; -- i) {
                                        queue.addFirst(commands.get(i));
                                    }
                                    // As in the null-response path, sending is cleared here under
                                    // the lock, after the batch is requeued.
                                    batchSize = Math.max(1, commands.size() / 2);
                                    sending = false;
                                    drainQueue();
                                }
                            }
                        }, 100);
                    }
                }) {
                    @Override
                    public Map<String, String> h() {
                        // Copies the inherited map before adding entries, then adds the key plus
                        // the client and analysis ids of the first command. Batching compares only
                        // analysis ids, so if commands in one batch carry different client ids,
                        // only the first one is sent.
                        Map<String, String> headers = new HashMap<>(super.h());
                        headers.put("X-RT-API-KEY", apiKey);
                        headers.put("X-RT-CLIENT-ID", commands.get(0).clientId.toString());
                        headers.put("X-RT-ANALYSIS-ID", commands.get(0).analysisId);


                        return headers;
                    }
                    @Override
                    public String n() {
                        return "application/json; charset=UTF-8";
                    }
                    @Override
                    public byte[] o() {
                        // Builds {commandList: [{command, body}, ...]} in queue order from the
                        // captured list, so the payload is rebuilt from that list each time this
                        // method runs.
                        JSONObject json = new JSONObject();
                        try {
                            JSONArray commandList = new JSONArray();
                            json.put("commandList", commandList);

                            for (QueuedCommand command : commands) {
                                JSONObject o = new JSONObject();
                                o.put("command", command.command);
                                o.put("body", command.body);

                                commandList.put(o);
                            }
                        }
                        catch (JSONException e) { }

                        return json.toString().getBytes();
                    }
                };
        request.a(new e(20000, 0, 1));
        requestQueue.a(request);
    }

    /**
     * Starts the next batch unless one is in flight. It is called from sendEvent and from every
     * reply path after sending has been cleared. The synchronized modifier is reentrant, so the
     * handlers that already hold the lock can call it directly.
     */
    private synchronized void drainQueue() {
        if (sending) return;
        // An empty queue with nothing sending is the drained state. The drain callback then runs
        // synchronously while the instance lock is still held.
        if (queue.size() == 0) {
            if (drainCallback != null)
                drainCallback.onResponse(null);
            return;
        }
        // Set before the batch leaves, so every drainQueue call returns at once until a reply
        // handler or the delayed requeue clears it.
        sending = true;

        // Batch consecutive commands that belong to the same analysis
        String analysisId;
        List<QueuedCommand> commands = new ArrayList<>();
        // The do-while always takes at least one command. It keeps taking more while the batch is
        // under batchSize and the next command has the same analysis id: with batchSize 3 and
        // queued ids x, x, y, x, the batch is the first two, and the y command waits for the next
        // drain.
        do {
            QueuedCommand command = queue.removeFirst();
            analysisId = command.analysisId;
            commands.add(command);
        }
        while (commands.size() < batchSize && queue.size() > 0 && analysisId.equals(queue.peekFirst().analysisId));

        sendBatch(commands);
    }

    public void setDrainCallback(GarnoLixCallback<Void> drainCallback) {
        this.drainCallback = drainCallback;
    }

    /**
     * Appends the command and tries to drain; while a batch is in flight, the command just waits
     * its turn. The callback may be null, and it is called only when the batch's reply reports
     * success.
     */
    public synchronized void sendEvent(final String command, final UUID clientId, final String analysisId, final JSONObject body, final GarnoLixCallback<JSONObject> callback) {
        QueuedCommand queuedCommand = new QueuedCommand(command, clientId, analysisId, body, callback);
        queue.addLast(queuedCommand);
        drainQueue();
    }

    /**
     * Asks for a generated name for clientId and hands it on through callback.postResponse with
     * the captured handler. Null is handed on when the reply is not JSON, has no username field,
     * or the request fails. The id string holds only hex digits and dashes, so it is put into the
     * URL unescaped.
     */
    public void generateUsername(final UUID clientId, final GarnoLixCallback<String> callback) {
        final Handler handler = GarnoLixCallback.getHandler();
        String url = baseUrl + "/generate-username?clientId=" + clientId.toString();
        l stringRequest =
                new l(0, url, new p.b<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            callback.postResponse(handler, json.optString("username", null));
                        }
                        catch (JSONException e) {
                            callback.postResponse(handler, null);
                        }
                    }
                }, new p.a() {
                    @Override
                    public void a(u error) {
                        callback.postResponse(handler, null);
                    }
                }) {
                    @Override
                    public Map<String, String> h() {
                        Map<String, String> headers = new HashMap<>(super.h());
                        headers.put("X-RT-API-KEY", apiKey);
                        return headers;
                    }
                };
        requestQueue.a(stringRequest);
    }

    /**
     * Posts clientId and eventName as one JSON object and passes on the reply's success flag.
     * False is passed when that flag is missing or not boolean, when the request fails, or when
     * the body cannot be built.
     */
    public void sendUserEvent(UUID clientId, String eventName, final GarnoLixCallback<Boolean> callback) {
        String url = baseUrl + "/user-event";

        try {
            JSONObject json = new JSONObject();
            json.put("clientId", clientId.toString());
            json.put("eventName", eventName);

            i jsonObjectRequest =
                    new i(1, url, json, new p.b<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            try {
                                if (callback != null)
                                    callback.onResponse(response.getBoolean("success"));
                            }
                            catch (JSONException e) {
                                callback.onResponse(false);
                            }
                        }
                    }, new p.a() {
                        @Override
                        public void a(u error) {
                            if (callback != null)
                                callback.onResponse(false);
                        }
                    }) {
                        @Override
                        public Map<String, String> h() {
                            Map<String, String> headers = new HashMap<>(super.h());
                            headers.put("X-RT-API-KEY", apiKey);
                            return headers;
                        }
                    };
            requestQueue.a(jsonObjectRequest);
        }
        catch (JSONException e) {
            if (callback != null)
                callback.onResponse(false);
        }
    }

    /**
     * Requests a new analysis id, sending app, SDK, OS and device details together with the four
     * scan flags and the client id header. The callback receives the reply's analysisId string, or
     * null when the reply lacks that field, is not JSON, or the request fails.
     */
    public void fetchAnalysisId(final UUID clientId, final String runId,  final boolean isQuickScan, final boolean locationPermissionDenied, final boolean locationDisabled, final boolean batterySaverEnabled, final GarnoLixCallback<String> callback) {
        String versionName = null;
        try {
            // If the package lookup fails, the version name stays null. org.json's put removes the
            // key for a null value, so appVersion is then left out of the body instead of being
            // sent as null; a null runId is dropped the same way.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String appVersion = versionName;

        String url = baseUrl + "/analysis";
        l stringRequest =
                new l(1, url, new p.b<String>() {
                    @Override
                    public void a(String response) {
                        Logger.debug("HttpApi", "getAnalysisId", url, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String analysisId = json.getString("analysisId");

                            callback.onResponse(analysisId);
                        }
                        catch (JSONException e) {
                            callback.onResponse(null);
                        }
                    }
                }, new p.a() {
                    @Override
                    public void a(u error) {
                        Logger.error("GarnoLix:HttpApi", "Error getting analysisId: " + error);
                        callback.onResponse(null);
                    }
                }) {

                    @Override
                    public String n() {
                        return "application/json; charset=UTF-8";
                    }
                    @Override
                    public byte[] o() {
                        // Built each time this method runs, so it reads the Build fields and
                        // package name at that moment. A JSONException stops filling and leaves
                        // only the fields added before it.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("platform", "Android");
                            json.put("osVersion", Build.VERSION.RELEASE);
                            json.put("appVersion", appVersion);
                            json.put("clientVersion", GarnoLixApi.SDK_VERSION);
                            json.put("appId", context.getPackageName());
                            json.put("runId", runId);
                            json.put("isQuickScan", isQuickScan);
                            json.put("locationPermissionDenied", locationPermissionDenied);
                            json.put("locationDisabled", locationDisabled);
                            json.put("batterySaverEnabled", batterySaverEnabled);

                            // The device fields are grouped in a nested deviceType object rather
                            // than placed at the top level.
                            JSONObject deviceType = new JSONObject();
                            deviceType.put("brand", Build.BRAND);
                            deviceType.put("manufacturer", Build.MANUFACTURER);
                            deviceType.put("product", Build.PRODUCT);
                            deviceType.put("model", Build.MODEL);

                            json.put("deviceType", deviceType);
                        }
                        catch (JSONException e) {
                            // do nothing
                        }

                        return json.toString().getBytes();
                    }
            @Override
            public Map<String, String> h() {
                // Unlike most requests here, this one also carries the client id as a header, next
                // to the key.
                Map<String, String> headers = new HashMap<>(super.h());
                headers.put("X-RT-API-KEY", apiKey);
                headers.put("X-RT-CLIENT-ID", clientId.toString());
                return headers;
            }
        };
        requestQueue.a(stringRequest);
    }

    /**
     * Sends the properties wrapped under obj next to clientId. Every value stays a JSON string
     * because the map is typed String to String. The callback gets the reply's success flag, or
     * false on failure.
     */
    public void sendUserProperties(UUID clientId, Map<String, String> props, final GarnoLixCallback<Boolean> callback) {
        try {
            String url = baseUrl + "/user-property";

            JSONObject json = new JSONObject();
            json.put("clientId", clientId.toString());
            json.put("obj", new JSONObject(props));

            i jsonObjectRequest =
                    new i(2, url, json, new p.b<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            try {
                                if (callback != null)
                                    callback.onResponse(response.getBoolean("success"));
                            }
                            catch (JSONException e) {
                                if (callback != null)
                                    callback.onResponse(false);
                            }
                        }
                    }, new p.a() {
                        @Override
                        public void a(u error) {
                            if (callback != null)
                                callback.onResponse(false);
                        }
                    }) {
                        @Override
                        public Map<String, String> h() {
                            Map<String, String> headers = new HashMap<>(super.h());
                            headers.put("X-RT-API-KEY", apiKey);
                            return headers;
                        }
                    };
            requestQueue.a(jsonObjectRequest);
        }
        catch (JSONException e) {
            e.printStackTrace();
            callback.onResponse(false);
        }
    }



    /**
     * Sends only the set of special characters found in the Wi-Fi password and its length, wrapped
     * under obj with clientId. Each character string becomes one entry of a JSON array, in the
     * set's iteration order.
     */
    public void sendWifiPasswordDetails(UUID clientId, Set<String> wifiPasswordSpecialCharacters, int wifiPasswordLength, final GarnoLixCallback<Boolean> callback) {
        try {
            String url = baseUrl + "/wifi-password-details";

            JSONArray specialCharacters = new JSONArray();
            for (String character : wifiPasswordSpecialCharacters) {
                specialCharacters.put(character);
            }
            JSONObject props = new JSONObject();
            props.put("wifiPasswordSpecialCharacters", specialCharacters);
            props.put("wifiPasswordLength", wifiPasswordLength);

            JSONObject json = new JSONObject();
            json.put("clientId", clientId.toString());
            json.put("obj", props);

            i jsonObjectRequest =
                    new i(2, url, json, new p.b<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            try {
                                if (callback != null)
                                    callback.onResponse(response.getBoolean("success"));
                            }
                            catch (JSONException e) {
                                if (callback != null)
                                    callback.onResponse(false);
                            }
                        }
                    }, new p.a() {
                        @Override
                        public void a(u error) {
                            if (callback != null)
                                callback.onResponse(false);
                        }
                    }) {
                        @Override
                        public Map<String, String> h() {
                            Map<String, String> headers = new HashMap<>(super.h());
                            headers.put("X-RT-API-KEY", apiKey);
                            return headers;
                        }
                    };
            requestQueue.a(jsonObjectRequest);
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (callback != null)
            callback.onResponse(false);
        }
    }

    /**
     * Reports an exception string for clientId and ignores both the reply and any error, so the
     * caller learns nothing about the outcome and has no callback.
     */
    public void trackClientException(final UUID clientId, final boolean wasCaught, final String exceptionString) {
        String url = baseUrl + "/track-client-exception";

        l stringRequest =
                new l(1, url, new p.b<String>() {
                    @Override
                    public void a(String response) {
                    }
                }, new p.a() {
                    @Override
                    public void a(u error) {
                    }
                }) {
                    @Override
                    protected Map<String, String> l() {
                        // Every value in this map is a string. wasCaught becomes "true" or "false"
                        // through string concatenation.
                        Map<String, String> params = new HashMap<>();

                        params.put("clientId", clientId.toString());
                        params.put("exceptionString", exceptionString);
                        params.put("wasCaught", "" + wasCaught);

                        return params;
                    }

                    @Override
                    public Map<String, String> h() {
                        Map<String, String> headers = new HashMap<>(super.h());
                        headers.put("X-RT-API-KEY", apiKey);
                        return headers;
                    }

                    // Unlike the other requests here, this one declares a form-encoded content
                    // type, matching the flat string map built above.
                    @Override
                    public String n() {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }

                };
        requestQueue.a(stringRequest);
    }


    /**
     * Sends the photo bytes as Base64 text with clientId and passes on the reply's success flag.
     * Base64.DEFAULT inserts line breaks into long output, so the encoded photo arrives as wrapped
     * text.
     */
    public void sendUserPhoto(UUID clientId, byte[] photo, final GarnoLixCallback<Boolean> callback) {
        String url = baseUrl + "/user-photo";

        try {
            JSONObject json = new JSONObject();
            json.put("clientId", clientId.toString());
            json.put("base64", Base64.encodeToString(photo, Base64.DEFAULT));

            n<JSONObject> jsonObjectRequest =
                    new i(1, url, json, new p.b<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            try {
                                if (callback != null)
                                callback.onResponse(response.getBoolean("success"));
                            }
                            catch (JSONException e) {
                                callback.onResponse(false);
                            }
                        }
                    }, new p.a() {
                        @Override
                        public void a(u error) {
                            if (callback != null)
                                callback.onResponse(false);
                        }
                    }) {
                        @Override
                        public Map<String, String> h() {
                            Map<String, String> headers = new HashMap<>(super.h());
                            headers.put("X-RT-API-KEY", apiKey);
                            return headers;
                        }
                    };
            jsonObjectRequest.a(new e(15000, 0, 1));

            requestQueue.a(jsonObjectRequest);
        }
        catch (JSONException e) {
            if (callback != null)
            callback.onResponse(false);
        }
    }

    private final String baseUrl;
    private final String apiKey;

    private o requestQueue;

    /**
     * The context is kept for the package lookups in fetchAnalysisId. Every endpoint path in this
     * class starts with a slash and is appended to baseUrl unchanged, for example baseUrl +
     * "/config".
     */
    public HttpApi(Context context, String baseUrl, String apiKey) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;

        requestQueue = m.a(context);
    }

    /**
     * True while a batch is in flight, and also during the 100 ms wait before a failed batch is
     * requeued.
     */
    public boolean isSending() {
        return sending;
    }

    /**
     * Only the most recent server-list request is kept, so cancelServerListRequest reaches the
     * latest fetchServerList call and nothing earlier. The field is null until the first fetch.
     */
    l serverListRequest;
    public void cancelServerListRequest() {
        if (serverListRequest != null)
        serverListRequest.f();
    }
    /**
     * Passes on the list that ServerEntry.parseList builds from the reply's serverList array. Null
     * is passed when the reply is not JSON, lacks that array, or the request fails.
     */
    public void fetchServerList(final GarnoLixCallback<List<ServerEntry>> callback) {
        String url = baseUrl + "/server-list";
        serverListRequest =
                new l(0, url, new p.b<String>() {
                    @Override
                    public void a(String response) {
                        Logger.error("HttpApi", "getServerListResponse", url, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonList = json.getJSONArray("serverList");
                            List<ServerEntry> serverList = ServerEntry.parseList(jsonList);

                            callback.onResponse(serverList);

                        }
                        catch (JSONException e) {
                            Logger.error("GarnoLix:HttpApi", "Error parsing response JSON: " + response);
                            callback.onResponse(null);
                        }
                    }
                }, new p.a() {
                    @Override
                    public void a(u error) {
                        Logger.error("GarnoLix:HttpApi", "Error getting server list: " + error);
                        callback.onResponse(null);
                    }
                }) {
                    @Override
                    public Map<String, String> h() {
                        Map<String, String> headers = new HashMap<>(super.h());
                        headers.put("X-RT-API-KEY", apiKey);
                        return headers;
                    }
                };
        requestQueue.a(serverListRequest);    }

    /**
     * Registers clientId and passes on the reply's success flag, or false when the flag is
     * missing, the request fails, or the body cannot be built.
     */
    public void createClient(UUID clientId, final GarnoLixCallback<Boolean> callback) {
        String url = baseUrl + "/create-client";

        try {
            JSONObject json = new JSONObject();
            json.put("clientId", clientId.toString());

            i jsonObjectRequest =
                    new i(1, url, json, new p.b<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            try {
                            if (callback != null)
                                    callback.onResponse(response.getBoolean("success"));
                            }
                            catch (JSONException e) {
                                callback.onResponse(false);
                            }
                        }
                    }, new p.a() {
                        @Override
                        public void a(u error) {
                            if (callback != null)
                                callback.onResponse(false);
                        }
                    }) {
                        @Override
                        public Map<String, String> h() {
                            Map<String, String> headers = new HashMap<>(super.h());
                            headers.put("X-RT-API-KEY", apiKey);
                            return headers;
                        }
                    };
            requestQueue.a(jsonObjectRequest);
        }
        catch (JSONException e) {
            if (callback != null)
            callback.onResponse(false);
        }
    }

    /**
     * Passes on only the nested config object of the reply. A reply without it throws in
     * getJSONObject and yields null, just like unparsable JSON or a failed request.
     */
    public void fetchConfig(final GarnoLixCallback<JSONObject> callback) {
        String url = baseUrl + "/config";

        l stringRequest =
                new l(0, url, new p.b<String>() {
                    @Override
                    public void a(String response) {
                        Logger.error("HttpApi", "getClientConfig", url, response);
                        try {
                            JSONObject json = new JSONObject(response);

                            json = json.getJSONObject("config");

                            callback.onResponse(json);

                        }
                        catch (JSONException e) {
                            Logger.error("GarnoLix:HttpApi", "Error parsing response JSON: " + response);
                            callback.onResponse(null);
                        }
                    }
                }, new p.a() {
                    @Override
                    public void a(u error) {
                        Logger.error("GarnoLix:HttpApi", "Error getting config: " + error);
                        callback.onResponse(null);
                    }
                }) {
                    @Override
                    public Map<String, String> h() {
                        Map<String, String> headers = new HashMap<>(super.h());
                        headers.put("X-RT-API-KEY", apiKey);
                        return headers;
                    }
                };
        stringRequest.a(new e(10000, 0, 0));
        requestQueue.a(stringRequest);
    }


    /**
     * Posts an empty JSON object and hands back the raw reply, or null on error. post calls the
     * callback without checking it, so it must not be null.
     */
    public void getNetworkInfo(GarnoLixCallback<JSONObject> callback) {
        post("/network-info", null, callback);
    }

    /**
     * Sends only the client id. The callback gets true only when the reply's success field is
     * true.
     */
    public void checkConnected(UUID clientId, GarnoLixCallback<Boolean> callback) {
        check("/check-connected", clientId, callback);
    }

    /**
     * Adds the ip string to the checked payload under the key ip.
     */
    public void checkHost(UUID clientId, String ip, GarnoLixCallback<Boolean> callback) {
        check("/check-host", clientId, callback, "ip", ip);
    }

    public void checkArpCache(UUID clientId, Map<String, String> arpCache, GarnoLixCallback<Boolean> callback) {
        // The whole ARP map is sent as one JSON object under arpCache.
        check("/check-arp-cache", clientId, callback, "arpCache", new JSONObject(arpCache));
    }

    public void scanHosts(UUID clientId, Set<String> ipsToCheck, int delay, GarnoLixCallback<Boolean> callback) {
        // The addresses become a JSON array under ips, and delay is sent as a number next to it.
        check("/scan-hosts", clientId, callback, "ips", new JSONArray(ipsToCheck), "delay", delay);
    }

    /**
     * Posts clientId and the given key/value pairs and passes the reply's success flag (false on
     * any failure) to callback, which may be null.
     */
    private void check(String path, UUID clientId, final GarnoLixCallback<Boolean> callback, Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("clientId", clientId.toString());
            // keysAndValues must alternate String keys and values and have an even length. Each
            // pass reads index k as the key and k + 1 as the value, so an odd length reads past
            // the end and throws.
            for (int k = 0; k < keysAndValues.length; k += 2) {
                json.put((String) keysAndValues[k], keysAndValues[k + 1]);
            }
        }
        catch (JSONException e) {
        }
        // A null reply, which is what post passes on a request error, gives false, and so does a
        // reply without a true success field.
        post(path, json, new GarnoLixCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null)
                    callback.onResponse(response != null && response.optBoolean("success"));
            }
        });
    }

    /** Posts json (an empty object when null) and passes the reply, or null on an error, to callback. */
    private void post(String path, JSONObject json, final GarnoLixCallback<JSONObject> callback) {
        i jsonObjectRequest =
                new i(1, baseUrl + path, json == null ? new JSONObject() : json, new p.b<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        // The callback is called on both paths without a null check, so callers of
                        // post must pass a non-null callback, as check always does.
                        callback.onResponse(response);
                    }
                }, new p.a() {
                    @Override
                    public void a(u error) {
                        callback.onResponse(null);
                    }
                }) {
                    @Override
                    public Map<String, String> h() {
                        Map<String, String> headers = new HashMap<>(super.h());
                        headers.put("X-RT-API-KEY", apiKey);
                        return headers;
                    }
                };
        requestQueue.a(jsonObjectRequest);
    }
}
