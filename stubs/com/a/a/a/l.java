/*
 * Stand-in for Volley's toolbox.StringRequest as the garnolix SDK names it (com.a.a.a.l): a request
 * of the served com.android.volley:volley whose reply is decoded as text in the charset its headers
 * name.
 */
package com.a.a.a;

import com.a.a.n;
import com.a.a.p;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class l extends n<String> {
    private final p.b<String> listener;

    public l(int method, String url, p.b<String> listener, p.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.a(response);
        }
    }
}
