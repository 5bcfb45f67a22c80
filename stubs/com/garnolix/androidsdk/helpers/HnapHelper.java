/*
 * Stand-in for the garnolix SDK's HnapHelper (a part of the SDK that is missing from its files):
 * asks the router's HNAP endpoint (http://address/HNAP1/) each method, as a SOAP call, with each
 * "user:password" auth combo in turn (or none), until one answers 200; each request within
 * httpTimeoutMillis, all within timeoutMillis. Posts one HnapResult per method asked.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HnapHelper {
    public class HnapResult {
        public final String method;
        public final int statusCode;
        public final String response;

        HnapResult(String method, int statusCode, String response) {
            this.method = method;
            this.statusCode = statusCode;
            this.response = response;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("method", method);
                json.put("statusCode", statusCode);
                json.put("response", response);
            } catch (JSONException e) {
                Logger.error("HnapHelper", String.valueOf(e));
            }
            return json;
        }
    }

    private final String address;
    private final List<String> authCombos;
    private final List<String> methods;
    private final int timeoutMillis;
    private final int httpTimeoutMillis;
    private final GarnoLixCallback<List<HnapResult>> callback;
    private final Handler handler;

    public HnapHelper(Context context, String address, List<String> authCombos, List<String> methods,
                      int timeoutMillis, int httpTimeoutMillis, GarnoLixCallback<List<HnapResult>> callback) {
        this.address = address;
        this.authCombos = authCombos;
        this.methods = methods;
        this.timeoutMillis = timeoutMillis;
        this.httpTimeoutMillis = httpTimeoutMillis;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
    }

    public void start() {
        new ExceptionHandlingThread("HnapHelper " + address) {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + timeoutMillis;
                List<HnapResult> results = new ArrayList<>();
                List<String> combos = authCombos.isEmpty() ? Collections.<String>singletonList(null) : authCombos;
                for (String method : methods) {
                    HnapResult last = null;
                    for (String combo : combos) {
                        if (System.currentTimeMillis() >= end) {
                            break;
                        }
                        last = call(method, combo);
                        if (last.statusCode == 200) {
                            break;
                        }
                    }
                    if (last != null) {
                        results.add(last);
                    }
                }
                callback.postResponse(handler, results);
            }
        }.start();
    }

    private HnapResult call(String method, String authCombo) {
        String action = "http://purenetworks.com/HNAP1/" + method;
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + method + " xmlns=\"http://purenetworks.com/HNAP1/\" /></soap:Body>"
                + "</soap:Envelope>";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + address + "/HNAP1/").openConnection();
            connection.setConnectTimeout(httpTimeoutMillis);
            connection.setReadTimeout(httpTimeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + action + "\"");
            if (authCombo != null) {
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(authCombo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = "";
            if (in != null) {
                try (InputStream input = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = input.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            return new HnapResult(method, code, body);
        } catch (IOException e) {
            return new HnapResult(method, -1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
