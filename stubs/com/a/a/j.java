/*
 * Stand-in for Volley's NetworkResponse as the garnolix SDK names it (com.a.a.j): status code (a)
 * and body bytes (b) of an error reply.
 */
package com.a.a;

public class j {
    public final int a;
    public final byte[] b;

    public j(int statusCode, byte[] data) {
        this.a = statusCode;
        this.b = data;
    }
}
