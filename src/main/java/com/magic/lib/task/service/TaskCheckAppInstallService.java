/*
 * Registers a package-install receiver for as long as the service lives. On each install
 * broadcast, and on each start command, it walks the pool's running app tasks. Each task id is
 * reported and has its timed check started at most once per service instance, because the set of
 * handled ids is kept only in memory.
 */
package com.magic.lib.task.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.task.TaskInfo;
import app.task.TaskManager;
import app.task.TaskPoolManager;
import app.task.TaskStatistics;

import java.util.HashSet;
import java.util.Set;

/**
 * Started when the app store opens for an app task: on each package install it reports the
 * install of running app tasks whose target is now installed, and starts their check.
 */
public class TaskCheckAppInstallService extends Service {
    /**
     * Ids this instance has already handled; Set.add returns false for a repeat, so a second
     * install broadcast does not report the same task again.
     */
    private final Set<String> installedTaskIds = new HashSet<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInstalls();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so a filter without this
        // scheme would match none of them.
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, the receiver is registered with an explicit exported flag;
            // below that, the two-argument form is used.
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkInstalls();
        // Not sticky: if the process is killed, the service is not recreated, and these checks
        // wait for the next start.
        return START_NOT_STICKY;
    }

    void checkInstalls() {
        for (TaskInfo task : TaskPoolManager.getInstance().getRunningAppTasks(this)) {
            if (installedTaskIds.add(task.getId())) {
                TaskStatistics.reportInstall(task);
                TaskManager.getInstance().startTaskCheck(this, task);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
