/*
 * Opens in one of three ways, chosen by its intent extras: a plain web page, one task from the
 * pool, or the stored list for a task type. Both task modes build a WallPage bridge and let
 * TaskPage.createWebView pick the template. Bridge calls from the page look the task up in the
 * pool by id and either run it, report it or close the activity. The enter type and type key read
 * at creation are kept for the close report.
 */
package com.magic.lib.task.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.task.Logger;
import app.task.TaskActionHandler;
import app.task.TaskCache;
import app.task.TaskInfo;
import app.task.TaskPoolManager;
import app.task.TaskStatistics;

import org.json.JSONObject;

/**
 * The task wall: today's list of a task type, or one task, in the template page; or, with the
 * extra "webUrl", a task's web page.
 */
public class WebActivity extends Activity {
    private String enterType;
    private String adTypeKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Kept in fields because onClose reports both, and adTypeKey also selects the list loaded
        // below.
        enterType = intent.getStringExtra("enterType");
        adTypeKey = intent.getStringExtra("adTypeKey");
        String webUrl = intent.getStringExtra("webUrl");
        // A webUrl overrides every other extra: the page is loaded as it is, with no task bridge
        // attached.
        if (webUrl != null) {
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(webUrl);
            setContentView(webView);
            return;
        }
        TaskInfo task = null;
        JSONObject data;
        // The page name the template reads through getPage; it stays taskList unless a single task
        // is asked for.
        String page = "taskList";
        if (intent.getBooleanExtra("singleTask", false)) {
            task = TaskPoolManager.getInstance().findTaskInPool(intent.getStringExtra("id"));
            // An id not found in the pool ends the activity with only a debug log.
            if (task == null) {
                Logger.debug("WebActivity no task " + intent.getStringExtra("id"));
                finish();
                return;
            }
            data = TaskPage.single(task);
            // bannerRule takes precedence over showDetailTask; with neither set, the page is
            // singleTask.
            page = intent.getBooleanExtra("bannerRule", false) ? "bannerRule"
                    : intent.getBooleanExtra("showDetailTask", false) ? "taskDetail" : "singleTask";
        } else {
            data = TaskCache.loadInitTaskList(this, adTypeKey);
            // If no list is stored for this type key, the activity is closed as well.
            if (data == null) {
                finish();
                return;
            }
        }
        // The task is null in list mode, so createWebView falls back to the default asset page.
        setContentView(new WallPage(page, data).createWebView(this, task));
    }

    public String getEnterType() {
        return enterType;
    }

    /**
     * The wall's page: a task click starts the task, detail and copy are reported, close leaves.
     */
    class WallPage extends TaskPage {
        WallPage(String page, JSONObject data) {
            super(page, data);
        }

        @Override
        protected void onTaskClick(String id) {
            // The bridge passes only an id, so the task is found in the pool again at click time.
            new TaskActionHandler().handleTask(WebActivity.this, TaskPoolManager.getInstance().findTaskInPool(id));
        }

        @Override
        protected void onDetail(String id) {
            TaskStatistics.reportDetailPage(WebActivity.this, TaskPoolManager.getInstance().findTaskInPool(id));
        }

        @Override
        protected void onCopy(String id) {
            TaskStatistics.reportCopyMessage(WebActivity.this, TaskPoolManager.getInstance().findTaskInPool(id));
        }

        @Override
        protected void onClose() {
            // The type key is turned into its numeric id for the report, and the activity finishes
            // only after the close is reported.
            TaskStatistics.reportTaskListClose(enterType, String.valueOf(TaskStatistics.toTaskTypeId(adTypeKey)));
            finish();
        }
    }
}
