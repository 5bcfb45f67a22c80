package com.garnolix.androidsdk.tasks;

import android.content.Context;

import com.garnolix.androidsdk.client.RealtimeClient;

/**
 * Task that reports "started" and "done" states for its name to the realtime client.
 */
public abstract class ReporterTask extends Task {

    private final RealtimeClient reporter;

    protected ReporterTask(Context context, RealtimeClient reporter, String name) {
        super(context, name);
        this.reporter = reporter;
    }

    protected abstract void execute();

    @Override
    protected void finish(boolean successful) {
        // A cancelled task sends no "done" state; it is still finished through
        // Task.finish.
        if (isCancelled()) {
            super.finish(successful);
            return;
        }

        // "done" is sent on each call that is not cancelled, even if the task has already
        // finished.
        getReporter().sendTaskStateResult(getName(), "done");
        super.finish(successful);
    }

    @Override
    protected void onStart() {
        getReporter().sendTaskStateResult(getName(), "started");
        execute();
    }

    protected final RealtimeClient getReporter() {
        return reporter;
    }
}
