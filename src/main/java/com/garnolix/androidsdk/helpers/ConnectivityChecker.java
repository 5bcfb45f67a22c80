/*
 * Runs a set of HTTP reachability checks in parallel and reports, per check location, whether the
 * response body contained the check's success text. The constructor copies the checks into a
 * queue, and start() drains it by calling queryNextUrl() once per check. Each call removes one
 * check, builds a request with response and error handlers, submits it and counts it in flight.
 * Each handler, under the checker's lock, adds one result and decrements the count. The handler
 * that brings the count to zero calls deliverResults(), which posts the results on the callback
 * handler and clears the callback, so delivery happens at most once.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.ScanConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectivityChecker {
    private final com.a.a.o requestQueue;
    private final int timeoutMillis;
    private final Handler handler;
    private final Queue<ScanConfig.ConnectivityCheck> pendingUrls = new LinkedList<>();
    private GarnoLixCallback<List<ConnectivityCheckResult>> callback;
    private final List<ConnectivityCheckResult> results = new ArrayList<>();
    /**
     * Number of submitted requests that have no result yet; changed only while holding the
     * checker's lock.
     */
    private volatile int inFlight = 0;
    private final int retries;

    public ConnectivityChecker(Context context, List<ScanConfig.ConnectivityCheck> urls, int timeoutMillis, int retries, GarnoLixCallback<List<ConnectivityCheckResult>> callback) {
        requestQueue = com.a.a.a.m.a(context);
        this.timeoutMillis = timeoutMillis;
        this.retries = retries;
        this.handler = GarnoLixCallback.getHandler();
        this.callback = callback;

        for (ScanConfig.ConnectivityCheck url : urls) {
            pendingUrls.add(url);
        }
    }

    private synchronized void queryNextUrl() {
        Logger.debug("ConnectivityCheck", "queryNextURL()");

        // start() stops calling once the queue is empty, so this guard only covers extra calls.
        if (pendingUrls.size() == 0) {
            return;
        }

        final ScanConfig.ConnectivityCheck check = pendingUrls.remove();
        com.a.a.a.l request =
            new com.a.a.a.l(
                0,
                check.url,
                new com.a.a.p.b<String>() {
                    @Override
                    public void a(String s) {
                        Logger.info("ServerConnectivityCheck", "Hit for: " + check.url);

                        synchronized (ConnectivityChecker.this) {
                            try {
                                // A null body or a null successMatch makes contains() throw, and
                                // the location is then recorded as unreachable rather than
                                // dropped.
                                ConnectivityCheckResult result =
                                        new ConnectivityCheckResult(
                                                check.location,
                                                s.contains(check.successMatch));

                                results.add(result);
                            } catch (Exception e) {
                                ConnectivityCheckResult result =
                                        new ConnectivityCheckResult(
                                                check.location,
                                                false);

                                results.add(result);
                            }

                            inFlight--;
                            if (inFlight == 0) {
                                deliverResults();
                            }
                        }
                    }
                },
                new com.a.a.p.a() {
                    @Override
                    public void a(com.a.a.u error) {
                        Logger.info("ConnectivityCheck", "Timeout on: " + check.url);

                        synchronized (ConnectivityChecker.this) {
                            boolean completedResultAdded = false;
                            try {
                                // Builds a string from error.a.b and checks it for the success
                                // text. Any exception along the way, such as a null, leaves
                                // completedResultAdded false, and an unreachable result is added
                                // below.
                                String responseString = new String(error.a.b);
                                ConnectivityCheckResult result =
                                        new ConnectivityCheckResult(
                                                check.location,
                                                responseString.contains(check.successMatch));

                                results.add(result);
                                completedResultAdded = true;
                            } catch (Exception e) {
                            }

                            if (!completedResultAdded) {
                                ConnectivityCheckResult result =
                                        new ConnectivityCheckResult(
                                                check.location,
                                                false);

                                results.add(result);
                            }

                            // Every path through either handler adds exactly one result before
                            // this decrement, so the results end with one entry per check.
                            inFlight--;
                            if (inFlight == 0) {
                                deliverResults();
                            }
                        }
                    }
                }
            );
        // The per-request settings get the constructor's timeout and retry count plus a factor of
        // 1.0.
        request.a(
                new com.a.a.e(timeoutMillis,
                        retries,
                        1.0F));
        requestQueue.a(request);
        // queryNextUrl holds the lock, so a handler for this request cannot decrement before this
        // increment runs.
        inFlight++;
    }

    private synchronized void deliverResults() {
        // Null after the first delivery, so later calls do nothing; the caller receives the live
        // results list.
        if (callback != null) {
            callback.postResponse(handler, results);
            callback = null;
        }
    }

    public void start() {
        Logger.debug("ConnectivityCheck", "start()");

        // With no checks, the empty results list is delivered at once.
        if (pendingUrls.size() > 0) {
            while (pendingUrls.size() > 0) {
                queryNextUrl();
            }
        } else {
            deliverResults();
        }
    }

    public class ConnectivityCheckResult {
        public final String location;
        public final boolean reachable;

        public ConnectivityCheckResult(String location, boolean reachable) {
            this.location = location;
            this.reachable = reachable;
        }

        /**
         * reachable is written under the key "success".
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("location", location);
                json.put("success", reachable);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }
}
