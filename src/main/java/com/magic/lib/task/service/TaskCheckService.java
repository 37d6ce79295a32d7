/*
 * Finds running tasks whose experience time has run out, completes them, and shows the reward
 * toast. Each pass also works out the soonest remaining wait, then either posts itself again after
 * that delay or stops the service. Start commands and the delayed runnable both enter through
 * checkTasks, which first cancels any pending run, so at most one re-check is ever queued.
 */
package com.magic.lib.task.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.task.AppContext;
import app.task.ShareChecker;
import app.task.TaskCache;
import app.task.TaskInfo;
import app.task.TaskListener;
import app.task.TaskManager;
import com.magic.lib.task.ui.TaskShowMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes each running task once its branch's experience time has passed since its start (an
 * app task only with its target installed, none whose branch the host verifies), checking again
 * when the next one is due.
 */
public class TaskCheckService extends Service {
    /**
     * A main-looper handler, so delayed re-checks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkTasks();
        }
    };

    public static void startCheck(Context context, TaskInfo task) {
        Intent intent = new Intent(context, TaskCheckService.class);
        intent.putExtra("id", task.getId());
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkTasks();
        return START_NOT_STICKY;
    }

    void checkTasks() {
        // Cancels a queued re-check, whichever path started this pass, so that a start command and
        // the timer never stack up.
        handler.removeCallbacks(check);
        List<TaskInfo> tasks = TaskCache.getAllTasks();
        // Seconds, to match the start time and experience time added below.
        long now = System.currentTimeMillis() / 1000;
        long next = 0;
        // The loop walks a copy, so completing a task cannot change the list mid-loop; a null list
        // is treated as empty.
        for (TaskInfo task : tasks == null ? new ArrayList<TaskInfo>() : new ArrayList<>(tasks)) {
            TaskListener branch = task.getCurTaskBranch();
            if (task.getTaskState() != TaskInfo.TaskState.RUNNING || task.getTaskStartTime() <= 0 || branch == null
                    || branch.isVerificationByApp()) {
                continue;
            }
            if ("app".equals(TaskManager.getInstance().getTaskType(task))
                    && !ShareChecker.isAppInstalled(this, task.getTaskContentBean().getTarget_id())) {
                continue;
            }
            // Example: a task started at 1000 with an experience time of 60, checked at 1030,
            // gives 30 seconds left; at 1060 it gives 0, and the task is completed.
            long left = task.getTaskStartTime() + branch.getExprienceTime() - now;
            if (left <= 0) {
                ShareChecker.completeTask(task);
                TaskShowMsg.showRewardsMsg(AppContext.activity);
            } else if (next == 0 || left < next) {
                next = left;
            }
        }
        // The next value is in seconds, hence the times 1000 for the delay; with nothing left
        // pending, the service stops itself.
        if (next > 0) {
            handler.postDelayed(check, next * 1000);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
