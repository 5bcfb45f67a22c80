package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.ConnectivityChecker;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.List;

/**
 * Runs the configured connectivity checks and reports their results.
 */
public class ConnectivityCheckTask extends ReporterTask {

    private final ScanConfig config;
    private final Context context;

    public ConnectivityCheckTask(Context context,
                                 RealtimeClient reporter,
                                 ScanConfig config) {
        super(context, reporter, "ConnectivityCheckTask");
        this.config = config;
        this.context = context;
    }

    /**
     * Synchronized so execute cannot overlap with cancel() or finish(), which use the same lock.
     */
    @Override
    protected synchronized void execute() {
        // Skips the checks if the task was already cancelled.
        if (isDone()) {
            return;
        }

        new ConnectivityChecker(this.context, config.getConnectivityChecks(),
                                config.getConnectivityCheckTimeoutMillis(),
                                config.getConnectivityCheckRetries(),
                                new GarnoLixCallback<List<ConnectivityChecker.ConnectivityCheckResult>>() {
            @Override
            public void onResponse(List<ConnectivityChecker.ConnectivityCheckResult> result) {
                // Logged before the cancel check, so results that arrive after cancel are still
                // counted in the log.
                Logger.debug("ConnectivityTask", "complete: " + result.size());
                if (isCancelled()) {
                    finish(false);
                    return;
                }
                getReporter().sendConnectivityCheckResult(result);
                finish(true);
            }
        }).start();
    }
}
