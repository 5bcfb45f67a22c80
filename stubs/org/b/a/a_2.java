/*
 * Stand-in for the garnolix SDK's fork of dnsjava, ARecord (org.xbill.DNS.ARecord, renamed
 * org.b.a.a by ProGuard and a_2 by the decompiler): b_() is getAddress.
 */
package org.b.a;

import org.xbill.DNS.ARecord;

import java.net.InetAddress;

public class a_2 extends ak {
    a_2(ARecord record) {
        super(record);
    }

    public InetAddress b_() {
        return ((ARecord) record).getAddress();
    }
}
