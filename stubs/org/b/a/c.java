/*
 * Stand-in for the garnolix SDK's fork of dnsjava, CNAMERecord (org.xbill.DNS.CNAMERecord renamed
 * org.b.a.c): d() is getTarget.
 */
package org.b.a;

import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.Name;

public class c extends ak {
    c(CNAMERecord record) {
        super(record);
    }

    public Name d() {
        return ((CNAMERecord) record).getTarget();
    }
}
