/*
 * Shows one task's template page inline, in a FrameLayout the host places itself. TaskCache's
 * native flag follows the view's attach and detach. A click opens the task with its own enter
 * type, and the page's close takes the view out of its parent.
 */
package com.magic.lib.task.ui.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.task.TaskCache;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.magic.lib.task.ui.TaskPage;

/**
 * The native task view: the template page of one task; a click opens the task, a close removes
 * the view.
 */
public class TaskNativeWebView extends FrameLayout {
    private final TaskInfo task;
    private final TaskPage page;

    public TaskNativeWebView(Activity context, TaskInfo task, String page) {
        super(context);
        this.task = task;
        // NativePage reads the task field, so the task is assigned first.
        this.page = new NativePage(page);
        addView(this.page.createWebView(context, task));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set on attach and cleared on detach, so the flag is true only while the view is in a
        // window.
        TaskCache.setNativeShowing(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TaskCache.setNativeShowing(false);
    }

    public String getPage() {
        return page.getPage();
    }

    class NativePage extends TaskPage {
        NativePage(String page) {
            super(page, TaskPage.single(task));
        }

        @Override
        protected void onTaskClick(String id) {
            TaskManager.getInstance().openTask(getContext(), task, task.getEnterType());
        }

        @Override
        protected void onClose() {
            // The view leaves only when its parent is a ViewGroup; the showing flag is then
            // cleared by onDetachedFromWindow.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(TaskNativeWebView.this);
            }
        }
    }
}
