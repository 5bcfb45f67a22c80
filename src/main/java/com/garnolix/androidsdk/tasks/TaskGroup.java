package com.garnolix.androidsdk.tasks;

import android.content.Context;

/**
 * Task that runs a set of subtasks added before it starts.
 */
public abstract class TaskGroup extends Task {
    protected TaskGroup(Context context, String name) {
        super(context, name);
    }

    public abstract void addTask(Task task);
}
