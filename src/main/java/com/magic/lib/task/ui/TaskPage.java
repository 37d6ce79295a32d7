package com.magic.lib.task.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.task.AppContext;
import app.task.TaskInfo;
import app.task.TaskListener;
import app.task.TemplateManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bridge between a task view and its template page: the page reads its name and data, and
 * calls back on a task click, a detail, a copy and a close (on the main thread).
 */
public abstract class TaskPage {
    public static final String BRIDGE = "TaskBridge";
    private final String page;
    private final String data;

    protected TaskPage(String page, JSONObject data) {
        this.page = page;
        this.data = String.valueOf(data);
    }

    /**
     * The data of one task, as the list page reads it.
     */
    public static JSONObject single(TaskInfo task) {
        try {
            return new JSONObject().put("list", new JSONArray().put(task.getTaskJson()));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @JavascriptInterface
    public String getPage() {
        return page;
    }

    @JavascriptInterface
    public String getData() {
        return data;
    }

    @JavascriptInterface
    public void click(final String id) {
        AppContext.handler.post(() -> onTaskClick(id));
    }

    @JavascriptInterface
    public void detail(final String id) {
        AppContext.handler.post(() -> onDetail(id));
    }

    @JavascriptInterface
    public void copy(final String id) {
        AppContext.handler.post(() -> onCopy(id));
    }

    @JavascriptInterface
    public void close() {
        AppContext.handler.post(() -> onClose());
    }

    protected abstract void onTaskClick(String id);

    protected void onDetail(String id) {
    }

    protected void onCopy(String id) {
    }

    protected abstract void onClose();

    /**
     * A WebView showing the task's downloaded branch template, else the default page.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView createWebView(Context context, TaskInfo task) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, BRIDGE);
        String url = "file:///android_asset/" + TemplateManager.DEFAULT_PAGE;
        TaskListener branch = task == null ? null : task.getCurTaskBranch();
        if (branch != null && !TextUtils.isEmpty(branch.getDetail_templet())) {
            String path = TemplateManager.getInstance().getTemplatePath(branch);
            if (TemplateManager.getInstance().isTemplateDownloaded(path)) {
                url = "file://" + path;
            }
        }
        webView.loadUrl(url);
        return webView;
    }
}
