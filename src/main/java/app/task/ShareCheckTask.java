/*
 * Waits for the activity to show a given page, testing it with ShareChecker.isTargetPage, and then
 * hands off to TaskShareHelper.startShareCheck. Between attempts it waits through the owner's
 * sleepBeforeCheck. It counts retries in the static TaskShareHelper.checkCount, which every
 * instance shares.
 */
package app.task;

import android.app.Activity;

/**
 * Checks whether the activity shows the target page and retries until it does or
 * TaskShareHelper.checkCount reaches TaskShareHelper.stopThreshold.
 */
class ShareCheckTask implements Runnable {
    final Activity activity;
    final String targetPage;
    final TaskInfo task;
    final TaskShareHelper owner;

    ShareCheckTask(TaskShareHelper owner, Activity activity, String targetPage, TaskInfo task) {
        this.owner = owner;
        this.activity = activity;
        this.targetPage = targetPage;
        this.task = task;
    }

    @Override
    public void run() {
        Logger.debug(owner.tag + " hostPkgName:" + activity.getPackageName());
        // This check comes before any page test, so a counter already at the threshold ends the
        // run and leaves the counter as it is.
        if (TaskShareHelper.checkCount >= TaskShareHelper.stopThreshold) {
            Logger.debug(owner.tag + " stop check share task :" + TaskShareHelper.checkCount);
            return;
        }
        //需要校验目标页面
        boolean isTargetPage = ShareChecker.isTargetPage(activity, targetPage);
        if (isTargetPage) {
            Logger.debug(owner.tag + " target page：" + targetPage);
            TaskShareHelper.startShareCheck(activity, task);
        } else {
            owner.sleepBeforeCheck();
            TaskShareHelper.checkCount++;
            Logger.debug(owner.tag + " task share retry count:" + TaskShareHelper.checkCount);
            // Each retry calls run() again on the same thread. With stopThreshold 3 and a counter
            // starting at 0, the third miss raises it to 3 and ends the attempts.
            if (TaskShareHelper.checkCount < TaskShareHelper.stopThreshold) {
                Logger.debug(owner.tag + " continue to check share ");
                run();
            } else {
                // The counter and the helper's thread slot are cleared after the last miss, so a
                // later check starts again from zero.
                TaskShareHelper.checkCount = 0;
                TaskShareHelper.checkThread = null;
            }
        }

    }
}
