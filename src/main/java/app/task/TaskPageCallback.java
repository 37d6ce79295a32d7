package app.task;

/**
 * What a task page asks of the one that shows it: open the task, or close.
 */
public interface TaskPageCallback {

    void onTaskClick(TaskInfo task);

    void onClose(TaskInfo task);
}
