/*
 * Stand-in for Volley's toolbox.Volley as the garnolix SDK names it (com.a.a.a.m): a(Context) is
 * newRequestQueue of the served com.android.volley:volley, built here as that method builds it on
 * API 9+ (a disk cache in the app's cache folder, HurlStack), so the legacy Apache HTTP client
 * that Volley's own method also names is never loaded.
 */
package com.a.a.a;

import android.content.Context;

import com.a.a.o;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class m {
    public static o a(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return new o(queue);
    }
}
