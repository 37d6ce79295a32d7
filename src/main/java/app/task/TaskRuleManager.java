package app.task;

import java.util.Map;

/**
 * Checks a task against the counts kept for it and the control config's limit.
 */
public class TaskRuleManager {
    static final String KEY_COUNT_STORE = "task_count_store";
    private static final TaskRuleManager instance = new TaskRuleManager();

    public static TaskRuleManager getInstance() {
        return instance;
    }

    /**
     * The counters kept in the cache; a new, empty store when none is kept.
     */
    public TaskCountStore getCountStore() {
        TaskCountStore store = (TaskCountStore) SdkConfig.cacheHelper.get(KEY_COUNT_STORE);
        return store != null ? store : new TaskCountStore();
    }

    /**
     * A task may run while it has been shown fewer times than the config's taskMaxCount; a task
     * with no count, or no config, passes.
     */
    public boolean canExecute(TaskInfo task, TaskCountStore countStore) {
        AdTypeConfig config = TaskPoolManager.getInstance().getTaskControl();
        Map<String, Integer> shows = countStore == null ? null : countStore.getShowCounts();
        if (config == null || shows == null || !shows.containsKey(task.getId())) {
            return true;
        }
        return shows.get(task.getId()) < config.getTaskMaxCount();
    }
}
