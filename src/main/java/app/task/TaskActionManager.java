package app.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.magic.lib.task.service.TaskCheckAppInstallService;
import com.magic.lib.task.ui.WebActivity;

/**
 * Opens what a task leads to. Each opener returns true only when it started an activity for the
 * task; it then reports the step and starts the task's check.
 */
public class TaskActionManager {
    static final String FACEBOOK = "com.facebook.katana";
    static final String WECHAT = "com.tencent.mm";
    static final String YOUTUBE = "com.google.android.youtube";

    public boolean openFacebook(Activity context, TaskInfo task) {
        return openFollow(context, task, "facebook", FACEBOOK);
    }

    public boolean openWeChat(Activity context, TaskInfo task) {
        return openFollow(context, task, "wechat", WECHAT);
    }

    public boolean openYoutube(Activity context, TaskInfo task) {
        return openFollow(context, task, "youtube", YOUTUBE);
    }

    private boolean openFollow(Activity context, TaskInfo task, String feature, String pkg) {
        TaskContent content = task.getTaskContentBean();
        String target = content.getTarget_feature();
        if (target == null || !target.contains(feature) || !ShareChecker.isAppInstalled(context, pkg)) {
            return false;
        }
        String uri = TextUtils.isEmpty(content.getUri()) ? content.getWebUrl() : content.getUri();
        return openTarget(context, task, uri, pkg);
    }

    /**
     * The follow task's own target app, by its uri or its launcher.
     */
    public boolean openTargetApp(Activity context, TaskInfo task) {
        return openApp(context, task, task.getTaskContentBean().getTarget_pkgname());
    }

    /**
     * The installed target app of an app task.
     */
    public boolean openByApplication(Activity context, TaskInfo task) {
        return openApp(context, task, task.getTaskContentBean().getTarget_id());
    }

    public boolean openReadTask(Activity context, TaskInfo task) {
        return openApp(context, task, task.getTaskContentBean().getTarget_pkgname());
    }

    public boolean openShop(Activity context, TaskInfo task) {
        return openApp(context, task, task.getTaskContentBean().getTarget_pkgname());
    }

    private boolean openApp(Activity context, TaskInfo task, String pkg) {
        if (!ShareChecker.isAppInstalled(context, pkg)) {
            return false;
        }
        return openTarget(context, task, task.getTaskContentBean().getUri(), pkg);
    }

    /**
     * The app store's page of the target; the install is then watched by
     * TaskCheckAppInstallService.
     */
    public boolean openByAppStore(Activity context, TaskInfo task, TaskActionManager actionManager) {
        TaskContent content = task.getTaskContentBean();
        String store = content.getAppstore();
        if (!ShareChecker.isAppInstalled(context, store)) {
            return false;
        }
        String uri = TextUtils.isEmpty(content.getAppstore_uri())
                ? "market://details?id=" + content.getTarget_id() : content.getAppstore_uri();
        if (!start(context, task, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(store))) {
            return false;
        }
        TaskStatistics.reportRunning(task);
        context.startService(new Intent(context, TaskCheckAppInstallService.class));
        return true;
    }

    /**
     * The branch's spare download address, in the browser.
     */
    public boolean openBySpareAppStore(Activity context, TaskInfo task) {
        String url = task.getCurTaskBranch().getAppstore_webUrl();
        if (TextUtils.isEmpty(url) || !start(context, task, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            return false;
        }
        TaskStatistics.reportOpenWebUrl(task);
        TaskManager.getInstance().startTaskCheck(context, task);
        return true;
    }

    /**
     * The task's web url in the in-app web view, when the task runs by web view.
     */
    public boolean openByWebView(Activity context, TaskInfo task) {
        TaskContent content = task.getTaskContentBean();
        if (!content.isRunByWebView() || TextUtils.isEmpty(content.getWebUrl())) {
            return false;
        }
        Intent intent = new Intent(context, WebActivity.class).putExtra("webUrl", content.getWebUrl());
        if (!start(context, task, intent)) {
            return false;
        }
        TaskStatistics.reportOpenBrowser(task);
        TaskManager.getInstance().startTaskCheck(context, task);
        return true;
    }

    /**
     * The task's web url in the system browser.
     */
    public void openBrowser(Activity context, TaskInfo task, TaskContent taskBean) {
        String url = taskBean.getWebUrl();
        if (!TextUtils.isEmpty(url) && start(context, task, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            TaskStatistics.reportOpenSystemBrowser(task);
            TaskManager.getInstance().startTaskCheck(context, task);
        }
    }

    /**
     * The uri in the target package, or the package's launcher when there is no uri.
     */
    private boolean openTarget(Activity context, TaskInfo task, String uri, String pkg) {
        Intent intent = TextUtils.isEmpty(uri) ? context.getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg);
        if (!start(context, task, intent)) {
            return false;
        }
        TaskStatistics.reportOpenTarget(task);
        TaskManager.getInstance().startTaskCheck(context, task);
        return true;
    }

    private boolean start(Activity context, TaskInfo task, Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("TaskAction open error:" + e.getMessage() + " taskId:" + task.getId());
            return false;
        }
    }
}
