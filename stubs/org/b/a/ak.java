/*
 * Stand-in for the garnolix SDK's fork of dnsjava, Record (org.xbill.DNS.Record renamed
 * org.b.a.ak): wraps a record of the served dnsjava:dnsjava; toString is its zone-file line.
 */
package org.b.a;

import org.xbill.DNS.Record;

public class ak {
    final Record record;

    ak(Record record) {
        this.record = record;
    }

    @Override
    public String toString() {
        return record.toString();
    }
}
