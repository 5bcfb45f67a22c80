/*
 * Stand-in for Volley's Response as the garnolix SDK names it (com.a.a.p): only its two listener
 * interfaces, Response.Listener (p.b) and Response.ErrorListener (p.a).
 */
package com.a.a;

public class p {
    /** Response.Listener */
    public interface b<T> {
        void a(T response);
    }

    /** Response.ErrorListener */
    public interface a {
        void a(u error);
    }
}
