/*
 * A TaskDialog whose content is one task's template page, with a close label placed over its
 * top-end corner. While the dialog is started, TaskCache's interstitial flag is set and the host
 * listener has seen onShow; stopping clears the flag and sends onClose. Clicks and closes from the
 * page go to the TaskPageCallback given by whoever shows the dialog, so dismissing it is left to
 * that callback.
 */
package com.magic.lib.task.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.task.TaskCache;
import app.task.TaskDialog;
import app.task.TaskInfo;
import app.task.TaskPageCallback;

import com.magic.lib.R;
import com.magic.lib.task.TaskViewListener;
import com.magic.lib.task.ui.TaskPage;

/**
 * The task dialog and interstitial: the template page of one task, with a close view.
 */
public class TaskInterstitialWebView extends TaskDialog {
    private final TaskInfo task;
    private final TaskPageCallback callback;
    private final TaskViewListener listener;
    /**
     * The bridge is made in the constructor rather than in onCreate, so getPage answers even
     * before the dialog is created.
     */
    private final TaskPage page;

    public TaskInterstitialWebView(Activity context, int theme, TaskInfo task, TaskPageCallback callback,
                                   TaskViewListener listener, String page) {
        super(context, theme);
        this.task = task;
        this.callback = callback;
        this.listener = listener;
        // DialogPage reads the task field in its constructor, so the task must be assigned before
        // this line.
        this.page = new DialogPage(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        // The web view is added first, so the close label added next draws on top of it.
        root.addView(page.createWebView(getContext(), task));
        TextView close = new TextView(getContext());
        close.setText(R.string.magic_close);
        close.setPadding(24, 24, 24, 24);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Hands the close label to TaskDialog, which owns what a tap on it does.
        bindCloseView(close);
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on start and cleared on stop, so the flag follows the span in which the dialog is
        // visible.
        TaskCache.setInterstitialShowing(true);
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaskCache.setInterstitialShowing(false);
        if (listener != null) {
            // The host's onClose comes from onStop, so it fires however the dialog was closed, not
            // only from the page's close.
            listener.onClose();
        }
    }

    public String getPage() {
        return page.getPage();
    }

    class DialogPage extends TaskPage {
        DialogPage(String page) {
            super(page, TaskPage.single(task));
        }

        @Override
        protected void onTaskClick(String id) {
            if (listener != null) {
                listener.onClick();
            }
            // The host hears the click first; opening the task is then up to the callback.
            callback.onTaskClick(task);
        }

        @Override
        protected void onClose() {
            // Nothing is dismissed here; the callback decides what happens to the dialog.
            callback.onClose(task);
        }
    }
}
