package app.task;

import android.text.TextUtils;

import java.io.File;

/**
 * Clears the local copies of a task's images, so a changed task does not show old ones.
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
}
