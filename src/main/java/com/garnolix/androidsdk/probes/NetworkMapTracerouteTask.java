/*
 * Traces each configured network-map target one at a time and reports the hop addresses for each.
 * The target list is copied at construction. traceNextTarget() removes the first target and runs a
 * Traceroute for it. The callback formats the hops as text, extracts one IPv4 address or "*" per
 * line, reports the list with the target's ip and name, and then moves on to the next target. The
 * task finishes successfully when no targets remain, or unsuccessfully if it is cancelled between
 * targets.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.Traceroute;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkMapTracerouteTask extends ReporterTask {
    private final ScanConfig settings;
    /**
     * Targets still to trace, removed from the front.
     */
    List<ScanConfig.NetworkMapTraceroute> hops = new ArrayList<>();

    public NetworkMapTracerouteTask(Context context, RealtimeClient reporter, ScanConfig settings) {
        super(context, reporter, "NetworkMapTracerouteTask");
        this.settings = settings;
        this.hops.addAll(this.settings.getNetworkMapTraceroutes());
    }

    private String buildTracerouteText(Traceroute.TracerouteResult result) {
        StringBuilder sb = new StringBuilder();

        for (int d = 0; d < result.hops.length;  d ++) {
            Traceroute.Hop hop = result.hops[d];

            if (hop == null) {
                if (d + 1 > result.hopCount) {
                    break;
                }

                sb.append(d + 1);
                sb.append(": *");
            } else {
                if (hop.hopIndex > result.hopCount) {
                    break;
                }

                sb.append(hop.hopIndex);
                sb.append(": ");
                sb.append(hop.address);
                sb.append("\t");


                if (hop.latencyMs == -1) {
                    sb.append("*");
                } else {
                    sb.append(hop.latencyMs);

                    sb.append("ms");
                }

            }

            // Newlines are added after every slot except the last array slot.
            if (d < result.hops.length - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }


    private void traceNextTarget() {
        if (hops.size() == 0) {
            finish(true);
            return;
        }

        final ScanConfig.NetworkMapTraceroute target = hops.remove(0);


        Traceroute traceroute = new Traceroute(target.ip, target.ttl, settings.getTracerouteTaskTimeoutMillis(), new GarnoLixCallback() {
            @Override
            public void onResponse(Object response) {

                Traceroute.TracerouteResult result = (Traceroute.TracerouteResult)response;
                if (isDone()) {
                    return;
                }
                String routeOutput = buildTracerouteText(result);

                String[] lines = routeOutput.split("\n");
                final ArrayList<String> ipAddresses = new ArrayList<>();
                for (String line : lines) {
                    // Lines without a dotted IPv4 address, such as starred hops, become "*" so the
                    // list keeps one entry per line.
                    Matcher matcher = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)").matcher(line);
                    if (matcher.find()) {
                        ipAddresses.add(matcher.group());
                    } else {
                        ipAddresses.add("*");
                    }
                }

                if (isCancelled()) {
                    finish(false);
                    return;
                }

                getReporter().sendNetworkMapTracerouteResult(target.ip, target.name, ipAddresses);
                traceNextTarget();
            }
        }, null);

        traceroute.execute();
    }

    @Override
    protected void execute() {
        if (isDone()) {
            return;
        }

        traceNextTarget();
    }
}
