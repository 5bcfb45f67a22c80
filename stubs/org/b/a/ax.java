/*
 * Stand-in for the garnolix SDK's fork of dnsjava, SimpleResolver (org.xbill.DNS.SimpleResolver
 * renamed org.b.a.ax): a resolver of the served dnsjava:dnsjava that asks one server, on the port
 * that the setting garnolix.dns.port (a Java system property) gives, else 53.
 */
package org.b.a;

import android.content.Context;

import org.xbill.DNS.SimpleResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ax {
    final SimpleResolver resolver;

    public ax(String host, Context context) throws UnknownHostException {
        int port = Integer.getInteger("garnolix.dns.port", SimpleResolver.DEFAULT_PORT);
        resolver = new SimpleResolver(host);
        resolver.setPort(port);
    }

    /** setAddress: keeps the port already set */
    public void a(InetAddress address) {
        resolver.setAddress(address);
    }
}
