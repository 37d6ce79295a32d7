/*
 * Captures the arguments of one dialog request so that it can be posted as a Runnable. When it
 * runs, it hands all of them unchanged to TaskManager.showDialog.
 */
package app.task;

import android.app.Activity;

import com.magic.lib.task.TaskViewListener;

/**
 * Shows a task dialog on the main thread.
 */
class TaskViewRunnable implements Runnable {
    /**
     * The manager whose showDialog does all the work; this runnable adds no logic of its own.
     */
    final TaskManager owner;
    final Activity context;
    final TaskInfo task;
    final TaskViewListener listener;
    final String page;
    final int dialogType;

    TaskViewRunnable(TaskManager owner, Activity context, TaskInfo task, TaskViewListener listener, String page, int dialogType) {
        this.owner = owner;
        this.context = context;
        this.task = task;
        this.listener = listener;
        this.page = page;
        this.dialogType = dialogType;
    }

    @Override
    public void run() {
        owner.showDialog(context, task, listener, page, dialogType);
    }
}
