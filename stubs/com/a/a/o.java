/*
 * Stand-in for Volley's RequestQueue as the garnolix SDK names it (com.a.a.o): hands each request
 * on to a queue of the served com.android.volley:volley.
 */
package com.a.a;

import com.android.volley.RequestQueue;

public class o {
    private final RequestQueue queue;

    public o(RequestQueue queue) {
        this.queue = queue;
    }

    /** add */
    public <T> n<T> a(n<T> request) {
        queue.add(request);
        return request;
    }
}
