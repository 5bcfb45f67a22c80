package com.garnolix.androidsdk.tasks;

import android.content.Context;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs subtasks one after another in the order they were added. The first failure stops the chain.
 */
public class SequentialTask extends TaskGroup {

    private boolean started = false;
    private Queue<Task> tasks = new LinkedList<>();

    public SequentialTask(Context context, String name) {
        super(context, name);
    }

    @Override
    public void addTask(Task task) {
        if (started) {
            throw new RuntimeException("Already started");
        }

        tasks.add(task);
        task.addCallback(new GarnoLixCallback<Pair<Task, Boolean>>() {
            @Override
            public void onResponse(Pair<Task, Boolean> result) {
                onSubTaskDone(result.second);
            }
        });
    }

    /**
     * A success starts the next queued task; when the queue is empty the group succeeds. Tasks
     * still queued after a failure are never run.
     */
    private synchronized void onSubTaskDone(boolean success) {

        if (success) {
            if (tasks.size() > 0) {
                Task next = tasks.remove();
                next.run();
            } else {
                finish(true);
            }
        } else {
            finish(false);
        }
    }

    @Override
    protected void onStart() {

        if (started) {
            throw new RuntimeException("Already started");
        }
        started = true;

        // Starts the chain as if a previous step had succeeded. An empty group therefore finishes
        // successfully at once.
        onSubTaskDone(true);
    }
}
