package app.task;

/**
 * Matches a task's user strategy: the apps the user must have (pkgname_in) or must not have
 * (pkgname_out); the counts are TaskRuleManager's.
 */
public class TaskTacticsManager {
    private static final TaskTacticsManager instance = new TaskTacticsManager();

    public static TaskTacticsManager getInstance() {
        return instance;
    }

    public TaskCountStore getCountStore() {
        return TaskRuleManager.getInstance().getCountStore();
    }

    /**
     * True when one pkgname_in app (if any is named) and no pkgname_out app is installed.
     */
    public boolean matchTactics(TaskInfo task, TaskCountStore countStore) {
        TaskTacticsBean tactics = task.getTaskTacticsBean();
        if (tactics == null) {
            return true;
        }
        boolean hasIn = ShareChecker.splitToList(tactics.getPkgname_in()).isEmpty();
        for (String pkg : ShareChecker.splitToList(tactics.getPkgname_in())) {
            hasIn |= ShareChecker.isAppInstalled(SdkConfig.context, pkg);
        }
        for (String pkg : ShareChecker.splitToList(tactics.getPkgname_out())) {
            if (ShareChecker.isAppInstalled(SdkConfig.context, pkg)) {
                return false;
            }
        }
        return hasIn;
    }
}
