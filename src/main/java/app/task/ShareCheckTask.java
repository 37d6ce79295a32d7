package app.task;

import android.app.Activity;

/**
 * Checks whether the activity shows the target page and retries until it does or
 * ShareTask.checkCount reaches ShareTask.stopThreshold.
 */
class ShareCheckTask implements Runnable {
    final Activity activity;
    final String targetPage;
    final TaskInfo task;
    final ShareTask owner;

    ShareCheckTask(ShareTask owner, Activity activity, String targetPage, TaskInfo task) {
        this.owner = owner;
        this.activity = activity;
        this.targetPage = targetPage;
        this.task = task;
    }

    @Override
    public void run() {
        Logger.debug(owner.tag + " hostPkgName:" + activity.getPackageName());
        // checkCount is static, so all checks share one retry budget.
        if (ShareTask.checkCount >= ShareTask.stopThreshold) {
            Logger.debug(owner.tag + " stop check share task :" + ShareTask.checkCount);
            return;
        }
        //需要校验目标页面
        boolean retValue = ShareChecker.isTargetPage(activity, targetPage);
        if (retValue) {
            Logger.debug(owner.tag + " target page：" + targetPage);
            ShareTask.startShareCheck(activity, task);
        } else {
            owner.sleepBeforeCheck();
            ShareTask.checkCount++;
            Logger.debug(owner.tag + " task share retry count:" + ShareTask.checkCount);
            if (ShareTask.checkCount < ShareTask.stopThreshold) {
                Logger.debug(owner.tag + " continue to check share ");
                // Each retry recurses, adding one stack frame, at most stopThreshold deep.
                run();
            } else {
                // Resets the shared state so a later check starts with a full budget.
                ShareTask.checkCount = 0;
                ShareTask.checkThread = null;
            }
        }

    }
}
