/*
 * Thin wrappers over android.util.Log under one fixed tag; String.valueOf turns a null message
 * into the text null instead of failing.
 */
package app.task;

import android.util.Log;

/**
 * The library's log, through android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "MagicTask";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
