/*
 * Stand-in for Volley's Request, as the garnolix SDK names it after ProGuard renamed Volley
 * (com.android.volley.Request -> com.a.a.n). It hands on to the served com.android.volley:volley:
 * the SDK's anonymous subclasses override h/l/n/o, which getHeaders/getParams/getBodyContentType/
 * getBody call here. They declare no checked exception, so the defaults swallow AuthFailureError.
 */
package com.a.a;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.util.Map;

public abstract class n<T> extends Request<T> {

    protected n(int method, String url, final p.a errorListener) {
        super(method, url, error -> {
            if (errorListener != null) {
                errorListener.a(new u(error));
            }
        });
    }

    /** setRetryPolicy */
    public n<?> a(RetryPolicy retryPolicy) {
        setRetryPolicy(retryPolicy);
        return this;
    }

    /** cancel */
    public void f() {
        cancel();
    }

    /** getHeaders */
    public Map<String, String> h() {
        try {
            return super.getHeaders();
        } catch (AuthFailureError e) {
            return java.util.Collections.emptyMap();
        }
    }

    /** getParams */
    protected Map<String, String> l() {
        return null;
    }

    /** getBodyContentType */
    public String n() {
        return super.getBodyContentType();
    }

    /** getBody */
    public byte[] o() {
        try {
            return super.getBody();
        } catch (AuthFailureError e) {
            return null;
        }
    }

    @Override
    public final Map<String, String> getHeaders() {
        return h();
    }

    @Override
    protected final Map<String, String> getParams() {
        return l();
    }

    @Override
    public final String getBodyContentType() {
        return n();
    }

    @Override
    public final byte[] getBody() {
        return o();
    }
}
