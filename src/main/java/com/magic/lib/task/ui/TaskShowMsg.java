package com.magic.lib.task.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.task.AppContext;
import app.task.TaskCache;
import app.task.TaskInfo;
import app.task.TaskListener;
import app.task.TaskStatistics;

import com.magic.lib.R;

/**
 * Pays a task's reward to the host and tells the user.
 */
public class TaskShowMsg {

    /**
     * Pays the current branch's reward, its count times its rate when the rate is positive, to the
     * host's reward listeners, reports it, and closes the task (state CLOSE, close time now), so
     * it is paid once and its next branch or revival can come.
     */
    public static void callbackRewards(Context context, TaskInfo task) {
        TaskListener branch = task.getCurTaskBranch();
        if (branch == null) {
            return;
        }
        int amount = branch.getRewards_count();
        if (branch.getRewards_rate() > 0) {
            amount = (int) (amount * branch.getRewards_rate());
        }
        if (AppContext.rewardListener != null) {
            AppContext.rewardListener.onReward(context, amount);
        }
        if (AppContext.taskRewardListener != null) {
            AppContext.taskRewardListener.onReward(context, task.getTaskContentBean().getTasktype(), amount);
        }
        TaskStatistics.reportRewards(task);
        task.setTaskState(TaskInfo.TaskState.CLOSE);
        task.setTaskCloseTime(System.currentTimeMillis());
        TaskCache.updateTaskObject(task);
    }

    public static void showRewardsMsg(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.magic_reward_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
