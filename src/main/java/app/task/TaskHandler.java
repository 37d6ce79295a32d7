package app.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Handles the download of a branch template: the response is written where TemplateManager looks
 * for it and the branch is marked downloaded; a failure is logged.
 */
public class TaskHandler {

    public void handleResponse(zt res, TaskInfo task, TaskListener branch) {
        if (res.code != HttpURLConnection.HTTP_OK || res.body == null || res.body.length == 0) {
            Logger.error("TaskHandler template response " + res.code + " taskId:" + task.getId());
            return;
        }
        File file = new File(TemplateManager.getInstance().getTemplatePath(branch));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(res.body);
        } catch (IOException e) {
            Logger.error("TaskHandler write template error:" + e.getMessage());
            return;
        }
        branch.setDownTemplate(true);
        TaskCache.updateTaskObject(task);
        Logger.debug("TaskHandler template downloaded taskId:" + task.getId());
    }

    public void handleFailure(zs call, IOException ioe, TaskInfo task, TaskListener branch) {
        Logger.error("TaskHandler template download failed " + call.url + " taskId:" + task.getId() + " " + ioe.getMessage());
    }
}
