package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.tasks.ReportingTask;

/**
 * Asks the realtime client to identify the given address and port once connected.
 */
public class IdentifyTask extends ReportingTask {

    private final String address;
    private final int port;

    public IdentifyTask(Context context,
                        RealtimeClient reporter,
                        String address,
                        int port) {
        super(context, reporter, "IdentifyTask");
        this.address = address;
        this.port = port;
    }

    @Override
    public void execute() {
        getReporter().identify(address, port, new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // The task succeeds whatever value the identify callback returns.
                finish(true);
            };
        });
    }
}
