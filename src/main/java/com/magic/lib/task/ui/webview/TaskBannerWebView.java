/*
 * Wraps one task's banner page in a FrameLayout that the host adds at the given gravity. The
 * host's listener hears the show when the view is attached, the click before the task opens, and
 * the close after the banner removes itself from its parent.
 */
package com.magic.lib.task.ui.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.task.TaskInfo;
import app.task.TaskManager;
import app.task.TaskStatistics;

import com.magic.lib.task.TaskViewListener;
import com.magic.lib.task.ui.TaskPage;

/**
 * The task banner at a gravity: the "banner" page of one task; a click opens the task, the
 * page's close reports it and removes the banner.
 */
public class TaskBannerWebView extends FrameLayout {
    private final TaskInfo task;
    private final TaskViewListener listener;

    public TaskBannerWebView(Activity context, TaskInfo task, int gravity, TaskViewListener listener) {
        super(context);
        this.task = task;
        this.listener = listener;
        // Full width and content height, positioned by the gravity inside a FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        addView(new BannerPage().createWebView(context, task));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on every attach to a window, so re-adding the same banner reports a new show.
        if (listener != null) {
            listener.onShow();
        }
    }

    class BannerPage extends TaskPage {
        BannerPage() {
            // The page name is fixed to banner, and its data is the one-task list from
            // TaskPage.single.
            super("banner", TaskPage.single(task));
        }

        @Override
        protected void onTaskClick(String id) {
            if (listener != null) {
                listener.onClick();
            }
            // Opens the task with the task's own enter type.
            TaskManager.getInstance().openTask(getContext(), task, task.getEnterType());
        }

        @Override
        protected void onClose() {
            TaskStatistics.reportClose(task);
            // Removal is skipped when the parent is not a ViewGroup, but the close is still
            // reported and the listener still told.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(TaskBannerWebView.this);
            }
            if (listener != null) {
                listener.onClose();
            }
        }
    }
}
