package app.task;

import android.text.TextUtils;

import java.io.File;
import java.net.URLEncoder;

/**
 * Where the templates of task branches are kept in the app's files dir.
 */
public class TemplateManager {
    /** The default template page, shipped in the assets. */
    public static final String DEFAULT_PAGE = "magic_task.html";
    private static final TemplateManager instance = new TemplateManager();

    public static TemplateManager getInstance() {
        return instance;
    }

    public String getTemplatePath(TaskListener branch) {
        return getTemplatePath(branch.getDetail_templet());
    }

    String getTemplatePath(String url) {
        try {
            File dir = new File(SdkConfig.context.getFilesDir(), "task_template");
            return new File(dir, URLEncoder.encode(url, "UTF-8")).getPath();
        } catch (Exception e) {
            Logger.error("getTemplatePath error:" + e.getMessage());
            return "";
        }
    }

    public boolean isTemplateDownloaded(String path) {
        return !TextUtils.isEmpty(path) && new File(path).length() > 0;
    }
}
