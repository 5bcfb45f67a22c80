package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.b.a.ak;
import org.b.a.ax;
import org.b.a.be;

/**
 * Resolves each configured hostname, following chained records first, and reports the text of
 * every record found.
 */
public class DnsLookupTask extends ReporterTask {

    private final ScanConfig config;
    private Context context;

    public DnsLookupTask(Context context,
                            RealtimeClient reporter,
                            ScanConfig config) {
        super(context, reporter, "DNSLookupTask");
        this.context = context;
        this.config = config;
    }

    @Override
    protected void execute() {
        if (isDone()) {
            return;
        }

        // With no lookups configured the task succeeds without starting a thread.
        if (config.getDnsLookups().size() == 0) {
            finish(true);
            return;
        }

        new ExceptionHandlingThread() {
            @Override
            public void run() {

                boolean success = true;

                for (ScanConfig.DnsLookup lookup : config.getDnsLookups()) {
                    // Once cancelled, the remaining lookups are skipped and the task fails.
                    if (isCancelled()) {
                        success = false;
                        break;
                    }

                    StringBuilder resultString = new StringBuilder();
                    // The result text starts with a header line for the hostname, followed by one
                    // line per record.
                    resultString.append(lookup.hostname)
                            .append("\tIN\tA\n");

                    org.b.a.v lookupHost;
                    ax custom = null;
                    if (lookup.customServer != null) {
                        try {
                            Logger.error("plzplz", lookup.customServer);
                            custom = new ax(lookup.customServer, getContext());
                            custom.a(InetAddress.getByName(lookup.customServer));
                        } catch (UnknownHostException ex) {
                            // If the custom server address cannot be resolved, this lookup is
                            // skipped and nothing is sent for it.
                            continue;
                        }
                    }
                    try {

                        String hostname = lookup.hostname;

                        ak[] records = null;

                        // Follow CNAME chains
                        do {

                            lookupHost = new org.b.a.v(hostname, 5, context);

                            if (custom != null) {
                                lookupHost.a(custom);
                            }

                            records = lookupHost.d();

                            if (records != null) {
                                for (ak record : records) {
                                    // The cast assumes every record returned by this query has
                                    // that type.
                                    org.b.a.c cname = (org.b.a.c) record;
                                    hostname = cname.d().toString();
                                    resultString.append(record.toString())
                                                .append("\n");
                                }
                            }
                        } while (records != null && records.length > 0);

                        // Build new query with request type and hostname
                        lookupHost = new org.b.a.v(hostname, 1, context);
                        if (custom != null) {
                            lookupHost.a(custom);
                        }
                        records = lookupHost.d();

                        if (records != null) {
                            for (ak record : records) {
                                resultString.append(record.toString())
                                            .append("\n");
                            }
                        }

                    } catch (be exception) {
                    }
                    getReporter().sendDnsResult(lookup.hostname, resultString.toString(), lookup.customServer, lookup.reverseMatch);
                }

                finish(success);
            }
        }.start();
    }
}
