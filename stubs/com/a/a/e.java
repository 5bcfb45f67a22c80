/*
 * Stand-in for Volley's DefaultRetryPolicy as the garnolix SDK names it (com.a.a.e): the served
 * library's policy under the renamed name.
 */
package com.a.a;

import com.android.volley.DefaultRetryPolicy;

public class e extends DefaultRetryPolicy {
    public e(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
