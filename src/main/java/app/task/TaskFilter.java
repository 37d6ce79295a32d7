/*
 * Narrows task lists in separate passes, each returning a new list and leaving its input
 * unchanged. The passes are hiding app tasks whose target is installed, frequency tactics, expiry
 * and weight, and per-channel limits on follow tasks. Each list filter catches exceptions and
 * returns the tasks collected so far. isDelayElapsed keeps the last task time in the shared static
 * ConfigDefaults.lastTaskTime. hasTaskForLocation and hasShowableTask answer whether anything can
 * be shown, using the pool manager's availability and type filters. All callers share one
 * instance, so the enabled flag applies to every use of filterCommonTypes.
 */
package app.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFilter {
    private String tag = "TaskFilterManager";

    /**
     * filter switch, default true
     */
    private boolean enabled = true;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TaskFilter instance = new TaskFilter();

    public static TaskFilter getInstance() {
        return instance;
    }

    /**
     * @description 判断是否隐藏已安装目标应用的任务
     */
    public boolean shouldHideTask(TaskInfo task) {
        // A null task, or a task without content, is never hidden.
        if (task == null) {
            return false;
        }
        boolean result = false;
        try {
            TaskContent taskBean = task.getTaskContentBean();
            if (taskBean == null) {
                return false;
            }
            // 添加安装检测 不显示已安装的任务
            result = "app".equals(taskBean.getTasktype())
                    && ShareChecker.isTargetInstalled(taskBean.getTarget_id());

            // Only "app" tasks whose target is already installed can be hidden; any other task
            // returns false here.
            if (!result) {
                return false;
            }

            // 通过应用启动验证的任务不过滤
            TaskListener curBranch = task.getCurTaskBranch();
            // An installed app task whose current branch is verified by launching the app stays
            // visible, because the launch itself is how completion is checked.
            if (curBranch != null && curBranch.isVerificationByApp()) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @description 根据频次限制过滤
     */
    public List<TaskInfo> filterByTactics(List<TaskInfo> taskList) {
        // The result is always a new list; null or empty input gives an empty list, not null.
        List<TaskInfo> filterpacket = new ArrayList<TaskInfo>();
        if (taskList == null || taskList.size() <= 0) {
            return filterpacket;
        }
        Logger.debug(tag + " filterTaskByTactics");
        // The count store is fetched once and shared by every matchTactics call in the loop, so
        // all tasks are judged against the same counts.
        TaskCountStore countStore = TaskTacticsManager.getInstance().getCountStore();
        for (TaskInfo task : taskList) {
            if (task == null) {
                continue;
            }
            boolean isHit = TaskTacticsManager.getInstance().matchTactics(task, countStore);
            if (isHit) {
                filterpacket.add(task);
            }
        }

        return filterpacket;
    }

    /**
     * @description 过滤已过期及权重不大于0的任务
     */
    public List<TaskInfo> filterExpired(List<TaskInfo> taskList) {
        // Null or empty input, or an exception before any task is kept, gives an empty list.
        List<TaskInfo> filterpacket = new ArrayList<TaskInfo>();
        try {
            if (taskList == null || taskList.size() <= 0) {
                return filterpacket;
            }
            Logger.debug(tag + " filterExpireTask");
            for (TaskInfo task : taskList) {
                if (task != null) {
                    String expireTime = task.getExpireTime();
                    long expTime = ShareChecker.parseTime(expireTime);
                    long nowTime = ShareChecker.currentTime(ConfigDefaults.TimeUnits.MINUTES);
                    // An expiry of 0 means the task never expires. The current time is taken in
                    // ConfigDefaults' minutes unit. The test is strict: with expiry 100, a current
                    // time of 100 keeps the task and 101 drops it.
                    if (expTime != 0 && nowTime > expTime) {
                        Logger.debug(tag + " 任务不显示，已经过期，taskId:" + task.getId() + " expireTime:" + expTime + " nowTime:" + nowTime);
                        continue;
                    }
                    // A task with weight 0 or less is dropped even when it has not expired; weight
                    // 1 is the lowest that passes.
                    if (task.getWeight() <= 0) {
                        Logger.debug(tag + " the task weight less than 0, not to show, taskId:" + task.getId());
                    } else {
                        filterpacket.add(task);
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the loop stops and the tasks kept so far are returned.
            Logger.error(tag + "filterExpireTask is error:" + e.getMessage());
        }

        return filterpacket;
    }


    /**
     * @description 根据配置需求过滤重复的类型
     */
    public List<TaskInfo> filterCommonTypes(List<TaskInfo> taskList) {
        List<TaskInfo> filterpacket = new ArrayList<TaskInfo>();
        try {
            //符合规则的任务集合
            List<TaskInfo> ruledTaskList = TaskPoolManager.getInstance().filterByTaskRule(taskList);
            if (ruledTaskList == null || ruledTaskList.size() <= 0) {
                return filterpacket;
            }
            // 记录已添加到集合的任务对应的类型与数量
            Map<String, Integer> configsTemp = new HashMap<>();
            // follow 关注任务的设置数量
            AdTypeConfig taskControl = TaskPoolManager.getInstance().getTaskControl();
            // The per-channel limit map comes from the pool's control config; with no config it is
            // null and the fixed default of 3 applies.
            Map<String, Integer> confMap = taskControl == null ? null : taskControl.getTaskFollowMaxMap();
            Logger.debug(tag + " filterCommonTaskType");

            for (TaskInfo task : ruledTaskList) {
                if (task == null) {
                    continue;
                }
                // When filtering is disabled, and for top tasks, the task passes without counting
                // toward any channel limit.
                if (!enabled || task.isTopTask()) {
                    filterpacket.add(task);
                    continue;
                }
                TaskContent taskBean = task.getTaskContentBean();
                if (taskBean == null) {
                    // Tasks with no content are dropped here, unlike in the other filters, which
                    // keep or skip them by other rules.
                    continue;
                }
                // 关注类型 同一个渠道按配置数量显示
                if ("follow".equals(taskBean.getTasktype())) {
                    // Counts how many follow tasks of this channel have been kept so far in this
                    // call.
                    int sameTypeNum = 0;
                    // 将facebook的follow归一到facebook一处
                    String targetFeature = taskBean.getTarget_feature();
                    // A follow task with no target_feature is counted as a channel of its own.
                    if (targetFeature == null) {
                        // Using an empty string keeps the contains checks below from failing on
                        // null.
                        targetFeature = "";
                    }
                    // A feature containing "facebook" that exactly matches an entry in
                    // FollowFeatures.facebook is renamed to "facebook", stored on the content and
                    // saved through TaskCache. Then all its variants share one counter. A feature
                    // that contains "facebook" but is not in the list keeps its own key and its
                    // own counter.
                    if (targetFeature.contains("facebook")) {
                        for (int i = 0; i < ConfigDefaults.FollowFeatures.facebook.length; i++) {
                            if (ConfigDefaults.FollowFeatures.facebook[i].equals(targetFeature)) {
                                if (!targetFeature.equals("facebook")) {
                                    targetFeature = "facebook";
                                    taskBean.setTarget_feature(targetFeature);
                                    // 更新任务数据
                                    TaskCache.updateTaskObject(task);
                                }
                                break;
                            }
                        }
                    }
                    //Google+任务格式化
                    if (targetFeature.contains("googleplus")) {
                        // Same normalisation for "googleplus" variants; a value already renamed to
                        // "facebook" will not contain this key, so each feature is renamed at most
                        // once.
                        for (int i = 0; i < ConfigDefaults.FollowFeatures.googlePlus.length; i++) {
                            if (ConfigDefaults.FollowFeatures.googlePlus[i].equals(targetFeature)) {
                                if (!targetFeature.equals("googleplus")) {
                                    targetFeature = "googleplus";
                                    taskBean.setTarget_feature(targetFeature);
                                    // 更新任务数据
                                    TaskCache.updateTaskObject(task);
                                }
                                break;
                            }
                        }
                    }
                    //YouTube 任务格式化
                    if (targetFeature.contains("youtube")) {
                        // Same normalisation for "youtube" variants, using the
                        // FollowFeatures.youtube list.
                        for (int i = 0; i < ConfigDefaults.FollowFeatures.youtube.length; i++) {
                            if (ConfigDefaults.FollowFeatures.youtube[i].equals(targetFeature)) {
                                if (!targetFeature.equals("youtube")) {
                                    targetFeature = "youtube";
                                    taskBean.setTarget_feature(targetFeature);
                                    // 更新任务数据
                                    TaskCache.updateTaskObject(task);
                                }
                                break;
                            }
                        }
                    }

                    // The counter starts at 0 for the first task of a channel in this call.
                    if (configsTemp.containsKey(targetFeature)) {
                        sameTypeNum = configsTemp.get(targetFeature);
                    }

                    // The limit is taken from the channel's own key, then from "default", then
                    // from the fixed 3. With a map of {youtube:2} and three youtube follow tasks,
                    // the first two are kept and the third is dropped. A channel not in the map
                    // and with no "default" allows 3.
                    if (confMap != null && confMap.size() > 0) {
                        if (confMap.containsKey(targetFeature)) {
                            if (sameTypeNum < confMap.get(targetFeature)) {
                                filterpacket.add(task);
                                // The counter goes up only when a task is kept, so dropped tasks
                                // never use up the limit.
                                configsTemp.put(targetFeature, ++sameTypeNum);
                            }
                        } else {
                            if (confMap.containsKey("default")) {
                                if (sameTypeNum < confMap.get("default")) {
                                    filterpacket.add(task);
                                    configsTemp.put(targetFeature, ++sameTypeNum);
                                }
                            } else {
                                if (sameTypeNum < 3) {
                                    filterpacket.add(task);
                                    configsTemp.put(targetFeature, ++sameTypeNum);
                                }
                            }
                        }
                    } else {
                        // With no limit map, or an empty one, every channel allows 3 follow tasks.
                        if (sameTypeNum < 3) {
                            filterpacket.add(task);
                            configsTemp.put(targetFeature, ++sameTypeNum);
                        }
                    }
                } else {
                    // Tasks that are not follow tasks are always kept.
                    filterpacket.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filterpacket;
    }

    /**
     * 到达延时要求的时间 检测到达时间
     * true: 达到延时
     * false: 未达到延时
     */
    public boolean isDelayElapsed() {
        // Compares the seconds since ConfigDefaults.lastTaskTime with the configured delay. The
        // first call, when no time is stored, only records the current time and returns false.
        // With a delay of 60 and a last time 30 s ago, the result is false; 90 s ago gives true. A
        // true result does not reset the stored time.
        boolean isArrivalDelayTime = false;
        try {
            long curTime = System.currentTimeMillis();
            long lastTime = ConfigDefaults.lastTaskTime;
            AdTypeConfig taskControl = TaskPoolManager.getInstance().getTaskControl();
            if (taskControl == null) {
                // With no control config the result is false and the stored time is left
                // unchanged.
                return false;
            }
            long delayTime = taskControl.getTaskDelayTime();
            if (lastTime <= 0) {
                ConfigDefaults.lastTaskTime = curTime;
            } else {
                // Integer division by 1000 drops part seconds, so 59.9 s counts as 59.
                long intervalTime = (curTime - lastTime) / 1000;
                if (intervalTime >= delayTime) {
                    isArrivalDelayTime = true;
                } else {
                    // A gap of zero or less, meaning the same second or a clock set backwards,
                    // restarts the wait from now.
                    if (intervalTime <= 0) {
                        ConfigDefaults.lastTaskTime = curTime;
                        Logger.debug(tag + " reset time");
                    } else {
                        Logger.debug(tag + " Not arrival delay time, so not to show task! intervalTime:" + intervalTime);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isArrivalDelayTime;

    }

    /**
     * @description 根据广告位获取任务，是否存在可展示的任务
     */
    public boolean hasTaskForLocation(List<TaskInfo> taskList, String location, String type) {
        // Returns true at the first available task of the type whose show locations make it
        // visible at the given location. Only NullPointerException is caught; other exceptions
        // reach the caller.
        boolean hasTaskShow = false;
        try {
            //过滤不符合规则的任务
            List<TaskInfo> ruledTaskList = TaskPoolManager.getInstance().filterAvailableTasks(taskList);
            List<TaskInfo> availableTaskList = TaskPoolManager.getInstance().filterByType(ruledTaskList, type);
            if (availableTaskList != null && availableTaskList.size() > 0) {
                for (TaskInfo task : availableTaskList) {
                    if (task != null) {
                        hasTaskShow = TaskManager.getInstance().isTaskVisible(task.getShowLocation(), location);
                        if (hasTaskShow) {
                            return hasTaskShow;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return hasTaskShow;
    }

    /**
     * 判断是否存在可显示在浮点上的任务
     */
    public boolean hasShowableTask(List<TaskInfo> taskList, String type) {
        // Returns true at the first available task of the type whose split show-location list is
        // null, empty or has no "none" entry. Tasks marked "none" are skipped. When every task is
        // skipped, the result is the hasNullShowlocation flag.
        boolean hasNullShowlocation = false;
        try {
            //可用规则的任务
            List<TaskInfo> ruledTaskList = TaskPoolManager.getInstance().filterAvailableTasks(taskList);
            List<TaskInfo> availableTaskList = TaskPoolManager.getInstance().filterByType(ruledTaskList, type);
            if (availableTaskList == null || availableTaskList.size() <= 0) {
                return false;
            }
            for (TaskInfo task : availableTaskList) {
                if (task != null) {
                    List<String> showLocationList = ShareChecker.splitToList(task.getShowLocation());
                    // 包含 none 的任务不显示在浮点上
                    if (showLocationList != null && showLocationList.size() > 0
                            && showLocationList.contains("none")) {
                        if (!hasNullShowlocation && showLocationList.size() == 1 &&
                                showLocationList.get(0).toLowerCase().equals("null")) {
                            hasNullShowlocation = true;
                        }
                        continue;
                    }
                    return true;
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return hasNullShowlocation;
    }
}
