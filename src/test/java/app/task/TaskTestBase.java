/*
 * Shared fixture for the task tests. Before each test it clears the recorded events and static
 * task state, builds a fresh Activity, writes the sample JSON file into the store under
 * last_app_data and calls TaskManager.init. Helpers let subclasses install packages in the shadow
 * package manager, find a view and its page bridge, fetch pool tasks by id, back-date a close and
 * pick recorded events by type.
 */
package app.task;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.magic.lib.task.ui.TaskPage;

import com.magic.lib.data.DataAgent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * A host as the example's: the sample "last_app_data" in the store, then TaskManager.init.
 */
public abstract class TaskTestBase {
    protected Activity activity;

    @Before
    public void startHost() throws Exception {
        // These are static and live on between tests in one JVM, so they are reset before init;
        // otherwise results would depend on test order.
        DataAgent.events.clear();
        ConfigDefaults.lastTaskTime = 0;
        TaskCache.setShowing(false);
        TaskCache.setLastBanner(null);
        TaskCache.saveDialogTask(null);
        TaskManager.getInstance().release();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds examples/.
        String sample = new String(Files.readAllBytes(Paths.get("examples/last_app_data.json")), StandardCharsets.UTF_8);
        new CacheHelper(activity).put("last_app_data", sample);
        // init must follow the put, because it reads last_app_data from the store.
        TaskManager.getInstance().init(activity);
    }

    /**
     * Registers the package with Robolectric's shadow package manager, so later installed-package
     * checks on this activity find it.
     */
    protected void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        Shadows.shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when none of the type exists.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the object the page registered as its JavaScript interface under TaskPage.BRIDGE,
     * which lets tests call click and close as the page would.
     */
    protected static TaskPage bridge(WebView webView) {
        return (TaskPage) Shadows.shadowOf(webView).getJavascriptInterface(TaskPage.BRIDGE);
    }

    /**
     * Reads from the whole pool, not today's list, so a task dropped from the daily list can still
     * be found.
     */
    protected TaskInfo task(String id) {
        return TaskPoolManager.getInstance().findTaskInPool(id);
    }

    /** Closes the task on the branch the given seconds ago, and saves it. */
    protected static void closedAgo(TaskInfo task, TaskInfo.BranchType branch, long seconds) {
        task.setNowTaskBranch(branch);
        task.setTaskState(TaskInfo.TaskState.CLOSE);
        // For example, 3601 seconds sets the close time 3,601,000 ms before now.
        task.setTaskCloseTime(System.currentTimeMillis() - seconds * 1000);
        TaskCache.updateTaskObject(task);
    }

    /** The reported events of one event type, each {enterType, eventType, page, taskId, target, taskType, adPubId}. */
    protected static List<String[]> events(String eventType) {
        List<String[]> found = new ArrayList<>();
        for (String[] event : DataAgent.events) {
            // Matches on the event type at index 1 of each row.
            if (eventType.equals(event[1])) {
                found.add(event);
            }
        }
        return found;
    }
}
