package app.task;

import android.content.Context;

/**
 * Like RewardListener, but it also passes the type of the task that earned the reward.
 */
public interface TaskRewardListener {

    /**
     * 获得奖励回调
     *
     * @param taskType 任务类型
     * @param amount   奖励数额
     */
    void onReward(Context context, String taskType, int amount);
}
