/*
 * Runs one speed test with the configured time limit and custom servers, reports each result the
 * tester delivers, and keeps the download and upload figures. The tester takes two callbacks. The
 * first handles results and updates speedResult even after the task is done, but reports only
 * while it is not. The second handles completion and finishes the task, unsuccessfully if it was
 * cancelled.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.SpeedTester;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

public class SpeedTestTask extends ReporterTask {
    private ScanConfig settings;
    private Pair<Double, Double> speedResult;

    public SpeedTestTask(Context context, RealtimeClient reporter, ScanConfig settings) {
        super(context, reporter, "SpeedTestTask");
        this.settings = settings;
    }

    @Override
    protected synchronized void execute() {
        if (isDone()) {
            return;
        }

        SpeedTester test = new SpeedTester(getContext(), settings.getSpeedTestMaxTimeMillis(), settings.getCustomSpeedTestServers(), new GarnoLixCallback() {
            @Override
            public void onResponse(Object response) {
                SpeedTester.TestServer result = (SpeedTester.TestServer)response;
                // Stored before the isDone check, so getSpeedResult() holds the most recent
                // figures even when reporting is skipped.
                speedResult = new Pair<>(result.downloadMbps, result.uploadMbps);

                if (isDone()) {
                    return;
                }

                getReporter().sendSpeedTestResult(result);
            }
        }, new GarnoLixCallback() {
            @Override
            public void onResponse(Object response) {
                if (isCancelled()) {
                    finish(false);
                    return;
                }
                finish(true);
            }
        });
        test.start();
    }

    /**
     * Download and upload speed, or null before a result has arrived.
     */
    public Pair<Double, Double> getSpeedResult() {
        return speedResult;
    }



}
