package app.task;

import android.content.Context;

/**
 * The application context and the store, both set by TaskManager.init.
 */
public class SdkConfig {
    public static Context context;
    public static CacheHelper cacheHelper;
}
