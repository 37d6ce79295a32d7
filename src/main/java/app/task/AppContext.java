/*
 * Process-wide statics that the host and the library assign and read directly; each holds the last
 * value written, with no locking.
 */
package app.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The host's activity and listeners, and the main-thread handler.
 */
public class AppContext {
    public static Activity activity;
    /**
     * Bound to the main looper, so anything posted here runs on the main thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static PolicyListener policyListener;
    public static CallListener confirmListener;
    public static boolean policyDialogShowing;
    public static RewardListener rewardListener;
    public static TaskRewardListener taskRewardListener;
}
