/*
 * Stand-in for the garnolix SDK's HttpFetcher (a part of the SDK that is missing from its files):
 * a GET of one URL on its own thread, without following redirects. The callback gets a FetchResult
 * (status, headers, body text and the address of the host), or null when no HTTP answer came.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpFetcher {
    private static final int TIMEOUT_MILLIS = 5000;
    private static final int MAX_BODY = 256 * 1024;

    public class FetchResult {
        public final int resultCode;
        public final Map<String, String> headers;
        public final String body;
        public final String ip;

        FetchResult(int resultCode, Map<String, String> headers, String body, String ip) {
            this.resultCode = resultCode;
            this.headers = headers;
            this.body = body;
            this.ip = ip;
        }
    }

    public HttpFetcher(Context context) {
    }

    public void fetch(final String url, final GarnoLixCallback callback) {
        final Handler handler = GarnoLixCallback.getHandler();
        new ExceptionHandlingThread("HttpFetcher " + url) {
            @Override
            public void run() {
                callback.postResponse(handler, fetchNow(url));
            }
        }.start();
    }

    FetchResult fetchNow(String url) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            connection = (HttpURLConnection) target.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : read(in);
            return new FetchResult(code, headers, body, InetAddress.getByName(target.getHost()).getHostAddress());
        } catch (IOException e) {
            Logger.debug("HttpFetcher", url, String.valueOf(e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MAX_BODY && (n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
