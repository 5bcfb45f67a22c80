package com.garnolix.androidsdk.tasks;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Base unit of work. It reports completion once to every registered callback, posted on the shared
 * callback handler.
 */
public abstract class Task {

    /**
     * A HashSet, so adding the same callback object twice registers it only once, and notification
     * order is unspecified.
     */
    private final Set<GarnoLixCallback<Pair<Task, Boolean>>> callbacks = new HashSet<>();

    private final Context context;
    private final Handler handler;

    private volatile boolean done = false;
    private volatile boolean cancelled = false;

    private String name;

    protected Task(Context context, String name) {
        this.context = context;
        this.handler = GarnoLixCallback.getHandler();
        this.name = name;
    }

    public void addCallback(GarnoLixCallback<Pair<Task, Boolean>> callback) {
        callbacks.add(callback);
    }

    protected abstract void onStart();

    public String getName() {
        return name;
    }

    protected Context getContext() {
        return context;
    }

    protected final Handler getHandler() {
        return handler;
    }

    /**
     * Only the first call has any effect. Later success or failure results are dropped, so a
     * cancel that finishes first decides the outcome.
     */
    protected synchronized void finish(boolean successful) {
        // Prevent multiple calls
        if (done) {
            return;
        }

        Logger.info("Task", "done()", getClass().getSimpleName(), name, successful + "");
        done = true;
        for (GarnoLixCallback<Pair<Task, Boolean>> callback : callbacks) {
            callback.postResponse(getHandler(), new Pair<Task, Boolean>(this, successful));
        }
    }

    protected synchronized boolean isDone() {
        return done;
    }

    /**
     * A task cancelled before it runs finishes as failed without calling onStart.
     */
    public final synchronized void run() {
        Logger.info("Task", "run()", getClass().getSimpleName(), name);
        if (cancelled) {
            finish(false);
            return;
        }
        onStart();
    }

    /**
     * Cancelling marks the task failed right away, even if work started in onStart is still
     * running.
     */
    public synchronized void cancel() {
        cancelled = true;
        finish(false);
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
