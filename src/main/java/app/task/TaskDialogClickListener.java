package app.task;

import android.app.Activity;

/**
 * The task dialog's page: a click closes the dialog and opens the task; a close reports it and
 * closes the dialog.
 */
class TaskDialogClickListener implements TaskPageCallback {
    final TaskManager owner;
    final Activity context;
    final String enterType;

    TaskDialogClickListener(TaskManager owner, Activity context, String enterType) {
        this.owner = owner;
        this.context = context;
        this.enterType = enterType;
    }

    @Override
    public void onTaskClick(TaskInfo task) {
        owner.closeDialog();
        owner.openTask(context, task, enterType);
    }

    @Override
    public void onClose(TaskInfo task) {
        TaskStatistics.reportClose(task);
        owner.closeDialog();
    }
}
