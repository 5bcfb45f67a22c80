package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.b.a.ak;
import org.b.a.ax;
import org.b.a.be;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one query for the configured name to the configured server and reports the addresses
 * returned.
 */
public class DnsQueryTask extends ReporterTask {

    private final ScanConfig config;

    public DnsQueryTask(Context context,
                                 RealtimeClient reporter,
                                 ScanConfig config) {
        super(context, reporter, "DNSQueryTask");
        this.config = config;
    }

    @Override
    protected void execute() {
        if (isDone()) {
            return;
        }

        new ExceptionHandlingThread() {
            @Override
            public void run() {

                org.b.a.v lookupHost;
                try {

                    DnsQueryResult result = new DnsQueryResult();
                    result.server = config.getDnsServer();
                    result.expectedResult = config.getDnsExpectedResult();
                    result.urlToResolve = config.getDnsUrlToResolve();
                    result.actualResults = new ArrayList<>();

                    // The server address is resolved on this worker thread, since the name lookup
                    // can block.
                    ax custom = new ax(config.getDnsServer(), getContext());
                    custom.a(InetAddress.getByName(config.getDnsServer()));

                    lookupHost = new org.b.a.v(config.getDnsUrlToResolve(), 1, getContext());
                    lookupHost.a(custom);
                    ak[] records = null;

                    records = lookupHost.d();

                    // A reply without records leaves actualResults as an empty list.
                    if (records != null && records.length> 0) {
                        for (int i = 0; i < records.length; ++i) {
                            String host = ((org.b.a.a_2) records[i]).b_().getHostAddress();
                            result.actualResults.add(host);
                        }
                    }

                    // The cancel check comes after the query, so a cancelled task still waits for
                    // the query to return.
                    if (isCancelled()) {
                        finish(false);
                        return;
                    }
                    getReporter().sendDnsQueryResult(result);
                } catch (be e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                finish(true);
            }
        }.start();
    }

    /**
     * Values taken from the scan configuration plus the addresses actually returned; it is
     * serialized with toJson.
     */
    public class DnsQueryResult {
        String server;
        String urlToResolve;
        String expectedResult;
        ArrayList<String> actualResults;

        /**
         * A JSONException is printed, and the object built up to that point is returned.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("server", server);
                json.put("urlToResolve", urlToResolve);
                json.put("expectedResult", expectedResult);
                JSONArray results = new JSONArray();
                for (String result : actualResults) {
                    results.put(result);
                }
                json.put("actualResults", results);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
