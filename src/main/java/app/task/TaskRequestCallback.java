/*
 * Adapts the zo callback to TaskHandler. A failed call with its IOException, or a response, is
 * forwarded together with the task and listener given at construction.
 */
package app.task;

import java.io.IOException;

public class TaskRequestCallback implements zo {

    private TaskHandler handler;
    private TaskInfo task;
    private TaskListener listener;

    public TaskRequestCallback(TaskInfo task, TaskListener listener, TaskHandler handler) {
        this.task = task;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void a(zs call, IOException ioe) {
        handler.handleFailure(call, ioe, task, listener);
    }

    @Override
    public void a(zt res) {
        handler.handleResponse(res, task, listener);
    }
}
