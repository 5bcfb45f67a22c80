package com.garnolix.androidsdk.tasks;

import android.content.Context;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs all subtasks at once and succeeds only if every subtask succeeds.
 */
public class ParallelTask extends TaskGroup {


    private boolean started = false;
    private boolean failed = false;
    private int completedCount = 0;
    private Set<Task> tasks = new HashSet<>();

    public ParallelTask(Context context, String name) {
        super(context, name);
    }

    @Override
    public void addTask(Task task) {
        if (started) {
            throw new RuntimeException("Already started");
        }

        // The set ignores a task added twice, but its callback is registered again, which can
        // throw off the completion count.
        tasks.add(task);
        task.addCallback(new GarnoLixCallback<Pair<Task, Boolean>>() {
            @Override
            public void onResponse(Pair<Task, Boolean> result) {
                onSubTaskDone(result.second);
            }
        });
    }

    /**
     * Finishes once the count reaches the number of subtasks. Any single failure makes the whole
     * group fail.
     */
    private synchronized void onSubTaskDone(boolean success) {
        completedCount++;

        if (!success) {
            failed = true;
        }

        // Example: with 3 tasks the count runs -1, 0, 1, 2, 3 and finishes at 3. An empty group
        // finishes at 0.
        if (completedCount == tasks.size()) {
            finish(!failed);
        }
    }

    @Override
    protected synchronized void onStart() {

        if (started) {
            throw new RuntimeException("Already started");
        }
        started = true;

        // Counts up to zero here, so a group without subtasks finishes right away
        completedCount = -1;
        onSubTaskDone(true);

        // A subtask that completes synchronously inside run() calls back in while this lock is
        // already held, which Java allows.
        for(Task task : tasks) {
            task.run();
        }
    }
}
