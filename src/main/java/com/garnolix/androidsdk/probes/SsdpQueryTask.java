/*
 * Searches for SSDP devices with the union of configured and status-object search targets, reports
 * them tagged with this task's searchTarget, and keeps them for other tasks such as
 * LocalDevicePingBlasterTask. The search has separate limits for scanning and for fetching. Its
 * callback finishes the task successfully whether or not results arrived.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.SsdpSearch;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SsdpQueryTask extends ReporterTask {

    private final ScanConfig settings;
    /**
     * Only labels the reported results; the search itself uses the target set built in execute().
     */
    private final String searchTarget;
    private List<SsdpSearch.SsdpDevice> ssdpResults;

    public SsdpQueryTask(Context context, RealtimeClient reporter, ScanConfig settings, String searchTarget) {
        super(context, reporter, "SSDPQueryTask");
        this.settings = settings;
        this.searchTarget = searchTarget;
    }

    @Override
    protected void execute() {

        if (isDone()) {
            return;
        }

        Set<String> searchTargets = new HashSet<>();

        searchTargets.addAll(this.settings.getSsdpSearchTargets());
        searchTargets.addAll(this.settings.getStatusObjectTargets().getSsdpTargets());

        SsdpSearch search = new SsdpSearch(getContext(), searchTargets, settings.getSsdpQueryTaskMaxScanTimeMillis(), settings.getSsdpQueryTaskMaxFetchTimeMillis(), new GarnoLixCallback() {
            @Override
            public void onResponse(Object response) {
                List<SsdpSearch.SsdpDevice> value = (List<SsdpSearch.SsdpDevice>)response;

                if (isDone()) {
                    return;
                }

                // Results are reported and kept only when they are non-null and the task is not
                // cancelled.
                if (value != null) {
                    if (!isCancelled()) {
                        // Now send the results!
                        getReporter().sendSsdpQueryResults(value, searchTarget);
                        ssdpResults = value;
                    }
                }
                // we're done regardless of results.
                finish(true);

            }
        });
        search.start();

    }

    /**
     * Null unless the search returned a list while the task was still active and not cancelled.
     */
    public List<SsdpSearch.SsdpDevice> getSsdpResults() {
        return this.ssdpResults;
    }
}
