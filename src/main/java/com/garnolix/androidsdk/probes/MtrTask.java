/*
 * Runs one MTR trace to the configured hostname with the configured maximum hop count, reports the
 * trace result and finishes from the tracer's callback.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.MtrTracer;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.tasks.ReporterTask;

public class MtrTask extends ReporterTask {
    private final ScanConfig settings;

    public MtrTask(Context context, RealtimeClient reporter, ScanConfig settings) {
        super(context, reporter, "MTRTask");
        this.settings = settings;
    }

    @Override
    protected void execute() {
        MtrTracer mtr = new MtrTracer(settings.getHostname(), settings.getTracerouteTaskMaxHops(), new GarnoLixCallback() {

            @Override
            public void onResponse(Object response) {
                MtrTracer.TraceResult result = (MtrTracer.TraceResult) response;

                // Checked only once the trace has completed, so a cancelled task finishes
                // unsuccessfully and does not report the result.
                if (isCancelled()) {
                    finish(false);
                    return;
                }

                getReporter().sendTraceRouteResult(result);
                finish(true);
            }
        });

        mtr.start();
    }
}
