/*
 * Callback that receives a Context and an integer reward amount.
 */
package app.task;

import android.content.Context;

/**
 * 获得奖励监听
 */
public interface RewardListener {

    void onReward(Context context, int rewardAmount);
}
