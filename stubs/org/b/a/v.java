/*
 * Stand-in for the garnolix SDK's fork of dnsjava, Lookup (org.xbill.DNS.Lookup renamed
 * org.b.a.v by ProGuard): hands on to the served dnsjava:dnsjava. The fork took a Context to find
 * the system's DNS servers; here, when the setting garnolix.dns.server (a Java system property,
 * "host" or "host:port") is set, a lookup without its own resolver asks that server instead of
 * the system's ones.
 */
package org.b.a;

import android.content.Context;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;

public class v {
    private final Lookup lookup;

    public v(String name, int type, Context context) throws be {
        try {
            lookup = new Lookup(name, type);
        } catch (TextParseException e) {
            throw new be(e.getMessage());
        }
        // No cache across lookups: each run asks the server again, as a diagnostic should.
        lookup.setCache(null);
        String server = System.getProperty("garnolix.dns.server");
        if (server != null && !server.isEmpty()) {
            try {
                lookup.setResolver(new ax(server, context).resolver);
            } catch (java.net.UnknownHostException e) {
                throw new be("Unknown DNS server " + server);
            }
        }
    }

    /** setResolver */
    public void a(ax resolver) {
        lookup.setResolver(resolver.resolver);
    }

    /** run: the answers, or null when there are none */
    public ak[] d() {
        Record[] records = lookup.run();
        if (records == null) {
            return null;
        }
        ak[] result = new ak[records.length];
        for (int i = 0; i < records.length; i++) {
            Record record = records[i];
            if (record instanceof ARecord) {
                result[i] = new a_2((ARecord) record);
            } else if (record instanceof CNAMERecord) {
                result[i] = new c((CNAMERecord) record);
            } else {
                result[i] = new ak(record);
            }
        }
        return result;
    }
}
