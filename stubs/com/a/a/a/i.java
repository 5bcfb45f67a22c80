/*
 * Stand-in for Volley's toolbox.JsonObjectRequest as the garnolix SDK names it (com.a.a.a.i): sends
 * the given JSON object as the body and parses the reply as a JSON object, through the served
 * com.android.volley:volley.
 */
package com.a.a.a;

import com.a.a.n;
import com.a.a.p;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class i extends n<JSONObject> {
    private final p.b<JSONObject> listener;
    private final String body;

    public i(int method, String url, JSONObject jsonRequest, p.b<JSONObject> listener, p.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = jsonRequest == null ? null : jsonRequest.toString();
    }

    @Override
    public String n() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] o() {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.a(response);
        }
    }
}
