/*
 * Stand-in for the mDNS discovery library that the garnolix SDK shades (YouView tinydnssd, renamed
 * com.b.a.* by ProGuard; not served): MDNSDiscover's Result (b.c) and its records, under the
 * field names the SDK reads: a = A record (a = address, b = host name), b = SRV record
 * (b = service instance name), c = TXT record (a = its key/value pairs).
 */
package com.b.a;

import java.util.Map;

public class b {
    public static class c {
        public f a;
        public g b;
        public h c;
    }

    /** A record */
    public static class f {
        public final String a;
        public final String b;

        f(String address, String hostName) {
            this.a = address;
            this.b = hostName;
        }
    }

    /** SRV record */
    public static class g {
        public final String a;
        public final String b;
        public final int c;

        g(String targetHost, String instanceName, int port) {
            this.a = targetHost;
            this.b = instanceName;
            this.c = port;
        }
    }

    /** TXT record */
    public static class h {
        public final Map<String, String> a;

        h(Map<String, String> attributes) {
            this.a = attributes;
        }
    }
}
