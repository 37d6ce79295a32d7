package app.task;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the branch templates of the pool, and clears the local copies of a task's images, so
 * a changed task does not show old ones.
 */
public class TaskDownManager {
    private static final TaskDownManager instance = new TaskDownManager();

    public static TaskDownManager getInstance() {
        return instance;
    }

    public void clearTemplate(String url) {
        if (!TextUtils.isEmpty(url)) {
            new File(ShareChecker.toLocalPath(url)).delete();
        }
    }

    /**
     * Clears each image of a comma list.
     */
    public void clearTemplates(String urls) {
        for (String url : ShareChecker.splitToList(urls)) {
            clearTemplate(url);
        }
    }

    /**
     * Requests each branch template of the pool that is not downloaded yet, one GET each off the
     * main thread, and hands the outcome to a TaskRequestCallback on the main thread.
     */
    public void downloadTemplates() {
        List<TaskInfo> tasks = TaskCache.getAllTasks();
        for (TaskInfo task : tasks == null ? new ArrayList<TaskInfo>() : tasks) {
            List<TaskListener> branches = task.getTaskContentBean() == null ? null : task.getTaskContentBean().getTaskBranchBeans();
            for (TaskListener branch : branches == null ? new ArrayList<TaskListener>() : branches) {
                if (!branch.isDownTemplate() && !TextUtils.isEmpty(branch.getDetail_templet())) {
                    download(branch.getDetail_templet(), new TaskRequestCallback(task, branch, new TaskHandler()));
                }
            }
        }
    }

    private void download(final String url, final zo callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    ShareChecker.copy(in, body);
                }
                connection.disconnect();
                AppContext.handler.post(() -> callback.a(new zt(code, body.toByteArray())));
            } catch (IOException e) {
                AppContext.handler.post(() -> callback.a(new zs(url), e));
            }
        }).start();
    }
}
