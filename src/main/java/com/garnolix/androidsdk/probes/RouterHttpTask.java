/*
 * Fetches the router's web page over plain HTTP and reports the response. tryNextPort() advances
 * attemptCount to choose the port and starts one fetch. It is called again from the callback only
 * after a failed fetch, so attempts run one after another and never in parallel.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.helpers.HttpFetcher;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.tasks.ReporterTask;

/**
 * Tries the router on port 80 and then 8080, and stops after the first
 * successful response.
 */
public class RouterHttpTask extends ReporterTask {
    HttpFetcher httpClient;
    private final String routerAddress;
    /**
     * 1 selects port 80 and 2 selects port 8080; any later value leaves the port at 0, which means
     * no ports remain.
     */
    private int attemptCount = 0;

    public RouterHttpTask(Context context, RealtimeClient reporter, String routerAddress) {
        super(context, reporter, "RouterHTTPTask");
        this.routerAddress = routerAddress;

        this.httpClient = new HttpFetcher(context);
    }

    private synchronized void tryNextPort() {
        if (isDone()) {
            return;
        }

        attemptCount++;

        int nextPort = 0;

        switch (attemptCount) {
            case 1:
                nextPort = 80;
                break;
            case 2:
                nextPort = 8080;
                break;
        }

        // Both ports have failed; the task still finishes as successful, and no HTTP result is
        // sent.
        if (nextPort == 0) {
            finish(true);
            return;
        }

        final String url = "http://" + routerAddress + ":" + nextPort;


        this.httpClient.fetch(url, new GarnoLixCallback() {
            @Override
            public void onResponse(Object result) {
                // A response that arrives after the task is done is ignored; a cancelled task
                // finishes unsuccessfully and tries no further ports.
                if (isDone()) {
                    return;
                }

                if (isCancelled()) {
                    finish(false);
                    return;
                }

                HttpFetcher.FetchResult httpResult = (HttpFetcher.FetchResult) result;

                if (httpResult == null) {
                    // failure
                    Logger.info("RouterHTTPTask", "Fail on", url);
                    tryNextPort();
                } else {

                    Logger.info("RouterHTTPTask", "Success on", url);
                    getReporter().sendHttpResult(httpResult);
                    finish(true);
                }
            }
        });

    }


    @Override
    protected void execute() {
        tryNextPort();
    }


}
