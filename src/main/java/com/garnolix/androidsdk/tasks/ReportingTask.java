package com.garnolix.androidsdk.tasks;

import android.content.Context;

import com.garnolix.androidsdk.client.RealtimeClient;

/**
 * Client task that reports its state only after the connection succeeds, so a failed connect sends
 * no "started".
 */
public abstract class ReportingTask extends ClientTask {

    private String taskName;

    protected ReportingTask(Context context, RealtimeClient reporter, String name) {
        super(context, reporter, name);
        taskName = name;
    }

    @Override
    protected void finish(boolean successful) {
        // A cancelled task sends no "done" but still reaches ClientTask.finish.
        if (isCancelled()) {
            super.finish(successful);
            return;
        }

        getReporter().sendTaskStateResult(taskName, "done");
        super.finish(successful);
    }

    @Override
    protected void proceed() {
        getReporter().sendTaskStateResult(taskName, "started");
        super.proceed();
    }

    @Override
    protected void fail() {
        finish(false);
    }

    protected final RealtimeClient getReporter() {
        // The cast holds because the constructor only accepts a RealtimeClient as the runner.
        return (RealtimeClient) getRunner();
    }
}
