package com.garnolix.androidsdk.tasks;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.client.GarnoLixClient;

/**
 * Task that needs a connected client. A disconnect at any point before finishing makes the task
 * fail.
 */
public abstract class ClientTask extends Task implements GarnoLixClient.DisconnectListener {

    private final GarnoLixClient runner;

    protected ClientTask(Context context, GarnoLixClient runner, String name) {
        super(context, name);
        this.runner = runner;
    }

    protected abstract void execute();

    @Override
    public final void onDisconnected() {
        // The listener is removed before fail() so this task is not notified again.
        runner.removeDisconnectListener(this);
        fail();
    }

    @Override
    protected void finish(boolean successful) {
        super.finish(successful);
        // Removes the listener on every finish path, including cancel, so a finished task does not
        // react to a later disconnect.
        runner.removeDisconnectListener(this);
    }

    @Override
    protected final void onStart() {
        // The listener is registered before connecting so a disconnect during the connect attempt
        // is also caught.
        runner.addDisconnectListener(this);
        runner.connect(new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                if (!result) {
                    runner.removeDisconnectListener(ClientTask.this);
                    fail();
                } else if (!ClientTask.this.isDone()) {
                    proceed();
                }
            }
        });
    }

    protected void proceed() {
        execute();
    }

    protected abstract void fail();

    protected final GarnoLixClient getRunner() {
        return runner;
    }
}
