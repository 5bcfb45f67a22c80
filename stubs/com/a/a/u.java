/*
 * Stand-in for Volley's VolleyError as the garnolix SDK names it (com.a.a.u): wraps the served
 * library's VolleyError; field a is its networkResponse (null when there was none).
 */
package com.a.a;

import com.android.volley.VolleyError;

public class u extends Exception {
    public final j a;

    public u(VolleyError error) {
        super(error.getMessage(), error);
        this.a = error.networkResponse == null ? null
                : new j(error.networkResponse.statusCode, error.networkResponse.data);
    }

    @Override
    public String toString() {
        return getCause().toString();
    }
}
