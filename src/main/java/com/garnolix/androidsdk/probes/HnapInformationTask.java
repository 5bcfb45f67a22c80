package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.HnapHelper;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.util.List;

/**
 * Queries one device with the configured HNAP credentials and methods, and reports what it
 * returns.
 */
public class HnapInformationTask extends ReporterTask {

    private final String address;
    private final ScanConfig config;

    public HnapInformationTask(Context context,
                               RealtimeClient reporter,
                               ScanConfig config,
                               String address) {
        super(context, reporter, "HNAPInformationTask");
        this.address = address;
        this.config = config;
    }

    @Override
    protected void execute() {
        new HnapHelper(getContext(), address, config.getHnapAuthCombos(), config.getHnapMethods(),
                config.getHnapTimeoutMillis(), config.getHnapHttpTimeoutMillis(),
                new GarnoLixCallback<List<HnapHelper.HnapResult>>() {
                    @Override
                    public void onResponse(List<HnapHelper.HnapResult> result) {
                        if (isCancelled()) {
                            finish(false);
                            return;
                        }

                        Logger.info("HNAPInformationTask", "Done? " + result);

                        // A result that arrives after this task has finished is not sent.
                        if (!isDone()) {
                            getReporter().sendHnapResults(address, result);
                        }
                        finish(true);
                    }
                }).start();
    }
}
