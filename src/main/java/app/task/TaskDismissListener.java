package app.task;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Reports the close of a dismissed task dialog and lets its tasks pop up again.
 */
class TaskDismissListener implements DialogInterface.OnDismissListener {
    final TaskManager owner;
    final Activity context;
    final TaskInfo task;

    TaskDismissListener(TaskManager owner, Activity context, TaskInfo task) {
        this.owner = owner;
        this.context = context;
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        TaskStatistics.reportClose(task);
        owner.release();
    }
}
