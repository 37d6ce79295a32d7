/*
 * Reads and writes the task lists through SdkConfig.cacheHelper, so init must have set that before
 * any call. The store returns a new copy on every get, so a caller that changes a task or a list
 * has to write it back. removeTask does this for today's list and updateTaskObject for both lists;
 * a change made only to a returned list is lost. Lookups use today's list when it has entries and
 * otherwise fall back to the full pool. The tasks and flags of the views on screen live only in
 * static fields, which are not stored and reset when the process restarts.
 */
package app.task;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The stored tasks over SdkConfig.cacheHelper: the pool of all tasks, today's list and its date,
 * the background map; and the tasks the views show now.
 */
public class TaskCache {
    static final String KEY_POOL = "task_pool";
    static final String KEY_CURRENT = "current_tasks";
    static final String KEY_UPDATE_DATE = "update_date";
    static final String KEY_TASK_MAP = "task_map";
    static final String KEY_CONFIG_TASK_MAP = "config_task_map";

    private static TaskInfo dialogTask;
    private static TaskInfo nativeTask;
    private static TaskInfo bannerTask;
    private static boolean nativeShowing;
    private static boolean interstitialShowing;
    private static boolean taskActive;

    /**
     * Null until a pool has been saved.
     */
    public static List<TaskInfo> getAllTasks() {
        return (List<TaskInfo>) SdkConfig.cacheHelper.get(KEY_POOL);
    }

    public static void saveTasks(List<TaskInfo> tasks) {
        SdkConfig.cacheHelper.put(KEY_POOL, tasks);
    }

    public static List<TaskInfo> getCurrentTasks() {
        return (List<TaskInfo>) SdkConfig.cacheHelper.get(KEY_CURRENT);
    }

    public static void saveCurrentTasks(List<TaskInfo> tasks) {
        SdkConfig.cacheHelper.put(KEY_CURRENT, tasks);
    }

    public static long getUpdateDate() {
        Long date = (Long) SdkConfig.cacheHelper.get(KEY_UPDATE_DATE);
        // 0 when no date has been saved yet, which is below any date in yyyyMMdd form.
        return date == null ? 0 : date;
    }

    public static void saveUpdateDate() {
        SdkConfig.cacheHelper.put(KEY_UPDATE_DATE, ShareChecker.getCurrentDate(ConfigDefaults.DATE));
    }

    public static List<TaskInfo> getTaskPool() {
        return TaskPoolManager.getInstance().getAvailableTasks();
    }

    public static void updateTotalTaskPool(List<TaskInfo> tasks) {
        TaskPoolManager.getInstance().syncTaskPool(tasks);
    }

    /**
     * Writes the changed task over its stored copy in the pool and in today's list.
     */
    public static void updateTaskObject(TaskInfo task) {
        TaskPoolManager.getInstance().replaceTaskInList(task, KEY_POOL);
        TaskPoolManager.getInstance().replaceTaskInList(task, KEY_CURRENT);
    }

    /**
     * Merges the tasks of the downloaded data into the pool and saves it.
     */
    public static void loadCache() {
        List<TaskInfo> tasks = TaskManager.getInstance().getTasks();
        // TaskPoolManager merges the newly parsed tasks with the stored pool, and the result
        // replaces the stored pool.
        saveTasks(TaskPoolManager.getInstance().mergeTaskLists(tasks, getAllTasks()));
    }

    private static List<TaskInfo> getTodayOrPool() {
        List<TaskInfo> tasks = getCurrentTasks();
        // An empty or missing list for today counts as none, so the pool is used instead.
        return tasks != null && tasks.size() > 0 ? tasks : getAllTasks();
    }

    public static JSONObject loadInitTaskList(Activity activity, String type) {
        return TaskPoolManager.getInstance().buildCurrentTaskJson(activity, getTodayOrPool(), type);
    }

    public static TaskInfo getTaskByType(String type, String location) {
        return TaskPoolManager.getInstance().pickDialogTask(getTodayOrPool(), type, location);
    }

    /**
     * An open task whose show_location names the location, or null.
     */
    public static TaskInfo getTaskByLocation(String location) {
        List<TaskInfo> tasks = getTodayOrPool();
        if (tasks == null || TextUtils.isEmpty(location)) {
            return null;
        }
        for (TaskInfo task : tasks) {
            TaskInfo.TaskState state = task.getTaskState();
            // Closed and completed tasks are skipped, and the first remaining task in list order
            // wins. Example: show_location "home, gameover" splits to [home, gameover] and matches
            // "home".
            if (state != TaskInfo.TaskState.CLOSE && state != TaskInfo.TaskState.COMPLETED
                    && ShareChecker.splitToList(task.getShowLocation()).contains(location)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Takes the task out of today's list, so its reward is not paid again.
     */
    public static void removeTask(TaskInfo task) {
        List<TaskInfo> tasks = getCurrentTasks();
        // With no list for today nothing is removed, even when the task is in the pool.
        if (tasks == null) {
            return;
        }
        Iterator<TaskInfo> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            // Every entry with the same id is removed, not only the first; the given task's id
            // must not be null.
            if (task.getId().equals(iterator.next().getId())) {
                iterator.remove();
            }
        }
        // The list came from the store as a copy, so it has to be saved back for the removal to
        // last.
        saveCurrentTasks(tasks);
    }

    public static Map<String, String> getTaskMap() {
        return (Map<String, String>) SdkConfig.cacheHelper.get(KEY_TASK_MAP);
    }

    public static void saveTaskMap(Map<String, String> map) {
        SdkConfig.cacheHelper.put(KEY_TASK_MAP, map);
    }

    public static Map<String, Map<String, Integer>> getConfigTaskMap() {
        return (Map<String, Map<String, Integer>>) SdkConfig.cacheHelper.get(KEY_CONFIG_TASK_MAP);
    }

    public static void saveDialogTask(TaskInfo task) {
        dialogTask = task;
    }

    /**
     * The task last passed to saveDialogTask, or null.
     */
    public static TaskInfo getLastInterstitial() {
        return dialogTask;
    }

    public static void saveNativeTask(TaskInfo task) {
        nativeTask = task;
    }

    public static void saveBannerTask(TaskInfo task) {
        bannerTask = task;
    }

    public static TaskInfo getLastBanner() {
        return bannerTask;
    }

    /**
     * Writes the same field as saveBannerTask.
     */
    public static void setLastBanner(TaskInfo task) {
        bannerTask = task;
    }

    public static boolean isNativeShowing() {
        return nativeShowing;
    }

    public static void setNativeShowing(boolean showing) {
        nativeShowing = showing;
    }

    public static boolean isInterstitialShowing() {
        return interstitialShowing;
    }

    public static void setInterstitialShowing(boolean showing) {
        interstitialShowing = showing;
    }

    /**
     * Sets both the native and the interstitial showing flag.
     */
    public static void setShowing(boolean showing) {
        nativeShowing = showing;
        interstitialShowing = showing;
    }

    public static void setTaskActive(boolean active) {
        taskActive = active;
    }
}
