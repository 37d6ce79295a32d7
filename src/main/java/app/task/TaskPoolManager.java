/*
 * Selects, orders and revives tasks kept in TaskCache. TaskCache exposes a stored full pool
 * (getAllTasks), a current list (getCurrentTasks), a task pool used for topping up (getTaskPool)
 * and an update date. An INACTIVITY task becomes ACTIVITY once each branch template is downloaded.
 * A CLOSE task moves to its next branch after that branch's start delay, or, when it is on its
 * last branch, is revived to BRANCH1 after its relive interval; each such change is written back
 * with TaskCache.updateTaskObject. When the stored update date differs from
 * ShareChecker.getCurrentDate(ConfigDefaults.DATE), callers refresh the pool through
 * updateTotalTaskPool and rebuild the current list from open tasks, topped up to the daily maximum
 * from the "taskControl" cache entry. Many methods catch exceptions, print them and return
 * whatever they had built so far.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.task.TaskInfo.BranchType;
import app.task.TaskInfo.TaskState;

import com.magic.lib.task.ui.TaskShowMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskPoolManager {

	/**
	 * The single shared instance, created on the first getInstance call. The manager has no other
	 * fields, so all task state lives in TaskCache and SdkConfig.cacheHelper.
	 */
	private static TaskPoolManager instance;
	
	private TaskPoolManager() {
	}

	/**
	 * Returns the shared instance, constructing it on the first call. Several methods below call
	 * this on themselves instead of using this, which reaches the same object.
	 */
	public static TaskPoolManager getInstance() {
		if (instance == null) {
			instance = new TaskPoolManager();
		}
		return instance;
	}


    /**
     * Builds {"list": [...]} from the getTaskJson of each non-null task, open tasks first and then
     * those in CLOSE or COMPLETED state, each group in the order returned by ShareChecker.shuffle.
     * Example: if shuffle yields A (ACTIVITY), B (COMPLETED), C (RUNNING), the array holds A, C,
     * B. A JSONException is logged and the object built so far is returned.
     */
    public JSONObject buildTaskListJson(Activity activity, List<TaskInfo> tasks) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            String taskIds = "";
            List<TaskInfo> finishedTasks = new ArrayList<TaskInfo>();
            for (TaskInfo task : ShareChecker.shuffle(tasks)) {
                if (task == null) {
                    continue;
                }
                TaskState taskState = task.getTaskState();
                // Open here means any state other than CLOSE and COMPLETED, so RUNNING, ACTIVITY
                // and INACTIVITY tasks all go into the first group.
                if (!TaskState.CLOSE.equals(taskState) && !TaskState.COMPLETED.equals(taskState)) {
                    if (TextUtils.isEmpty(taskIds)) {
                        taskIds = task.getId();
                    } else {
                        taskIds = taskIds + "," + task.getId();
                    }
                    array.put(task.getTaskJson());
                    continue;
                }
                finishedTasks.add(task);
            }
            // closed and completed tasks are appended after the open ones
            if (finishedTasks != null && finishedTasks.size() > 0) {
                for (TaskInfo task : finishedTasks) {
                    if (task != null) {
                        array.put(task.getTaskJson());
                    }
                }
            }
            json.putOpt("list", array);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return json;
    }


    /**
     * Counts the tasks in the current list whose type equals taskType, using filterByType. For
     * "allTask" the count is the size of the whole current list, null entries included. Any
     * exception leaves the count at 0.
     */
    public int countTasksByType(String taskType) {
        int count = 0;
        try {
            List<TaskInfo> taskPoolList = TaskCache.getCurrentTasks();
            List<TaskInfo> resultList = TaskPoolManager.getInstance().filterByType(taskPoolList, taskType);
            if (resultList != null) {
                count = resultList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Returns a new list holding each non-null task whose content type equals type. A null or
     * empty input gives an empty list, and a null type or a task without content never matches.
     */
    public List<TaskInfo> filterByType(List<TaskInfo> tasks, String type) {
        List<TaskInfo> resultList = new ArrayList<TaskInfo>();
        try {
            if (tasks == null) {
                return resultList;
            }
            if (tasks.size() <= 0) {
                return resultList;
            }
            // For "allTask" the caller's list itself is handed back rather than a filtered copy,
            // so changes to the result also change the input, and null entries stay in it.
            if ("allTask".equals(type)) {
                return tasks;
            }
            for (TaskInfo bean : tasks) {
                if (bean == null) {
                    continue;
                }
                TaskContent taskContent = bean.getTaskContentBean();
                if (taskContent != null) {
                    String taskType = taskContent.getTasktype();
                    if (!TextUtils.isEmpty(taskType) && taskType.equals(type)) {
                        resultList.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }


    /**
     * Returns currentTaskList unchanged in every case. Its only effect is to refresh the stored
     * full pool through TaskCache.updateTotalTaskPool, and only when all of these hold:
     * cacheHelper is set, both lists are non-empty, and the stored update date is positive yet
     * differs from the current date value.
     */
    public List<TaskInfo> refreshTaskPool(List<TaskInfo> currentTaskList) {
        try {
            if (SdkConfig.cacheHelper != null && currentTaskList != null) {
                if (currentTaskList.size() <= 0) {
                    return currentTaskList;
                }
                List<TaskInfo> totalTasks = TaskCache.getAllTasks();
                if (totalTasks == null || totalTasks.size() <= 0) {
                    return currentTaskList;
                }
                long updateDate = TaskCache.getUpdateDate();
                // An update date of 0 or less skips the refresh, so a pool that was never dated is
                // left as stored.
                if (updateDate > 0) {
                    if (ShareChecker.getCurrentDate(ConfigDefaults.DATE) != updateDate) {
                        Logger.debug("TaskPoolManager updateCurrentTask: updateTotalTaskPool");
                        TaskCache.updateTotalTaskPool(totalTasks);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return currentTaskList;
    }


    /**
     * Revives, in place, closed tasks that are on their last branch, and returns the same list. A
     * task qualifies when its current branch equals its last branch, its state is CLOSE, its name
     * differs from its id, its relive interval is positive, its relive count is below its relive
     * times, and at least interval seconds have passed since it closed. A revived task gets its
     * count raised by one, state ACTIVITY and branch BRANCH1, and is persisted.
     */
    public List<TaskInfo> reLiveTasks(List<TaskInfo> tasks) {
        if (tasks == null) {
            return tasks;
        }
        if (tasks.size() <= 0) {
            return tasks;
        }
        Logger.debug("TaskPoolManager reLiveTask");
        for (TaskInfo task : tasks) {
            if (task == null) {
                continue;
            }
            TaskInfo.BranchType currentType = task.getNowTaskBranch();
            TaskInfo.BranchType lastType = task.getLastBranch();
            TaskState taskState = task.getTaskState();
            boolean isLastBranchClosed = currentType.equals(lastType) && taskState.equals(TaskState.CLOSE);
            if (isLastBranchClosed) {
                String taskName = task.getName();
                String taskId = task.getId();
                // A task whose non-empty name equals its id is never revived.
                if (!TextUtils.isEmpty(taskName) && taskName.equals(taskId)) {
                    continue;
                }
                int times = task.getReliveTimes();
                int reLiveCount = task.getReLiveCount();
                int intervalTime = task.getReliveInterval();
                if (intervalTime <= 0) {
                    continue;
                }
                long taskCloseTime = task.getTaskCloseTime();
                // Example: relive times 2, relive count 1, interval 600 and a close 700 seconds
                // ago pass every check, so the count becomes 2 and the task restarts. After its
                // next close the count of 2 equals the times of 2, and the task stays closed.
                long differTime = System.currentTimeMillis() - taskCloseTime;
                // Whole seconds since closing; the division drops any partial second.
                int closedSeconds = (int) (differTime / 1000);
                if (reLiveCount >= times) {
                    continue;
                }
                if (closedSeconds < intervalTime) {
                    continue;
                }
                // The pre-increment makes the stored count and the logged value both the new
                // count.
                task.setReLiveCount(++reLiveCount);
                task.setTaskState(TaskState.ACTIVITY);
                task.setNowTaskBranch(TaskInfo.BranchType.BRANCH1);

                TaskCache.updateTaskObject(task);
                Logger.debug("TaskPoolManager reLive task wasReLiveCount: "
                        + reLiveCount + " reLiveTime:" + times + " differTime:" + closedSeconds
                        + " intervalTime:" + intervalTime + " times, taskId: " + task.getId());
            }
        }
        return tasks;
    }


    /**
     * Applies the same revival rules as reLiveTasks to a single task and returns that same object.
     * It is changed and persisted only when every check passes, and a null task is returned as is.
     */
    public TaskInfo reLiveTask(TaskInfo task) {
        if (task == null) {
            return task;
        }
        Logger.debug("TaskPoolManager reLiveTask");
        TaskInfo.BranchType currentType = task.getNowTaskBranch();
        TaskInfo.BranchType lastType = task.getLastBranch();
        TaskState taskState = task.getTaskState();
        boolean isLastBranchClosed = currentType.equals(lastType) && taskState.equals(TaskState.CLOSE);
        if (isLastBranchClosed) {
            String taskName = task.getName();
            String taskId = task.getId();
            if (!TextUtils.isEmpty(taskName) && taskName.equals(taskId)) {
                return task;
            }

            int times = task.getReliveTimes();
            int reLiveCount = task.getReLiveCount();
            int intervalTime = task.getReliveInterval();
            if (intervalTime <= 0) {
                return task;
            }
            long taskCloseTime = task.getTaskCloseTime();
            long differTime = System.currentTimeMillis() - taskCloseTime;
            int closedSeconds = (int) (differTime / 1000);
            if (reLiveCount >= times) {
                return task;
            }
            if (closedSeconds < intervalTime) {
                return task;
            }
            task.setReLiveCount(++reLiveCount);
            task.setTaskState(TaskState.ACTIVITY);
            task.setNowTaskBranch(TaskInfo.BranchType.BRANCH1);
            TaskCache.updateTaskObject(task);
            Logger.debug("TaskPoolManager reLive task: " + reLiveCount + " times, taskId: " + task.getId());
        }
        return task;
    }


    /**
     * Finds the first task in the list stored under cacheKey whose id equals the non-empty id of
     * task. That entry is removed, task is appended at the end, and the list is stored back under
     * the same key, so the replaced entry moves to the last position. Nothing happens when no id
     * matches. Any exception, such as a null entry or a null cacheHelper, is printed and ignored.
     */
    public void replaceTaskInList(TaskInfo task, String cacheKey) {
        try {
            if (task == null) {
                return;
            }
            if (TextUtils.isEmpty(cacheKey)) {
                return;
            }
            List<TaskInfo> totalTasks = (List<TaskInfo>) SdkConfig.cacheHelper.get(cacheKey);
            if (totalTasks != null && totalTasks.size() > 0) {
                String taskId = task.getId();
                Iterator<TaskInfo> iterator = totalTasks.iterator();
                while (iterator.hasNext()) {
                    String storedId = iterator.next().getId();
                    if (!TextUtils.isEmpty(taskId) && taskId.equals(storedId)) {
                        // The entry is removed through the iterator, and the loop is left at once
                        // because the add below changes the list. Advancing the same iterator
                        // afterwards throws ConcurrentModificationException on fail-fast lists
                        // such as ArrayList.
                        iterator.remove();
                        totalTasks.add(task);
                        SdkConfig.cacheHelper.put(cacheKey, totalTasks);
                        break;

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rewrites the stored full pool, keeping its order. Each stored task whose id also appears in
     * remoteTasks is replaced by the first remote task with that id, and stored tasks without a
     * remote match are kept. Null stored entries are dropped, and remote tasks with new ids are
     * not added. Nothing is saved unless both lists are non-empty.
     */
    public void syncTaskPool(List<TaskInfo> remoteTasks) {
        try {
            List<TaskInfo> totalTasks = TaskCache.getAllTasks();
            if (remoteTasks != null && remoteTasks.size() > 0) {
                if (totalTasks != null && totalTasks.size() > 0) {
                    List<TaskInfo> result = new ArrayList<TaskInfo>();
                    List<String> taskIds = TaskPoolManager.getInstance().collectTaskIds(remoteTasks);
                    for (TaskInfo totalTask : totalTasks) {
                        if (totalTask == null) {
                            continue;
                        }

                        String taskId = totalTask.getId();
                        // A null stored id never matches, because collectTaskIds holds only
                        // non-empty ids.
                        if (taskIds.contains(taskId)) {
                            TaskInfo bean = TaskPoolManager.getInstance().findTaskInList(remoteTasks, taskId);
                            result.add(bean);
                        } else {
                            result.add(totalTask);
                        }
                    }
                    TaskCache.saveTasks(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges remote and cached tasks in two passes. First, each remote id absent from cacheTasks
     * is appended to cacheTasks itself, which grows the caller's list, but only when that remote
     * task's weight is above 0. Then each cached task is swapped for a remote task with the same
     * id if the remote version is higher, or failing that if its save time is later, and that
     * remote task is persisted. Example: a local task at version 3 saved at 100 against a remote
     * one at version 2 saved at 200 yields the remote task, because the save time check runs even
     * when the version is lower.
     */
    public List<TaskInfo> mergeTaskLists(List<TaskInfo> remoteTasks, List<TaskInfo> cacheTasks) {
        List<TaskInfo> mergedTasks = new ArrayList<TaskInfo>();
        try {
            // When one side is empty the other list is returned as is; if remoteTasks is also
            // null, the result is null.
            if (cacheTasks == null || cacheTasks.size() <= 0) {
                Logger.debug("TaskPoolManager cache total task pool is null");
                return remoteTasks;
            }

            if (remoteTasks == null || remoteTasks.size() <= 0) {
                Logger.debug("TaskPoolManager remote task list is null");
                return cacheTasks;
            }

            List<String> taskIds = TaskPoolManager.getInstance().collectTaskIds(cacheTasks);
            List<String> remoteIds = TaskPoolManager.getInstance().collectTaskIds(remoteTasks);
            for (String id : remoteIds) {
                if (!taskIds.contains(id)) {
                    TaskInfo diffTask = TaskPoolManager.getInstance().findTaskInList(remoteTasks, id);
                    // findTaskInList returns the first remote task with this id, which exists
                    // because the id was collected from remoteTasks.
                    int base = diffTask.getWeight();
                    if (base > 0) {
                        Logger.debug("TaskPoolManager add new task, taskId:" + id);
                        cacheTasks.add(diffTask);
                    }
                }
            }

            // This loop also walks the remote tasks appended above. The first remote entry with
            // such an id is that same object, with equal version and save time, so it is not
            // replaced by itself.
            for (TaskInfo localTask : cacheTasks) {
                TaskInfo mergeTask = localTask;
                int localVersion = localTask.getVersion();
                long cacheTime = localTask.getTaskSaveTime();
                String taskId = localTask.getId();
                if (!TextUtils.isEmpty(taskId)) {
                    for (TaskInfo remoteTask : remoteTasks) {
                        String remoteId = remoteTask.getId();
                        if (taskId.equals(remoteId)) {
                            if (remoteTask.getVersion() > localVersion) {
                                mergeTask = remoteTask;
                                Logger.debug("TaskPoolManager update task by new version:" + remoteId);
                                TaskCache.updateTaskObject(remoteTask);
                            } else if (remoteTask.getTaskSaveTime() > cacheTime) {
                                mergeTask = remoteTask;
                                Logger.debug("TaskPoolManager update task by new task save time:" + remoteId);
                                TaskCache.updateTaskObject(remoteTask);
                            } else {
                                // not newer: keep looking for another remote entry with this id
                                continue;
                            }
                            break;
                        }
                    }
                }
                // Each cached task adds exactly one entry, either the chosen remote task or the
                // original, so the merged list follows the length and order of cacheTasks after
                // the additions.
                mergedTasks.add(mergeTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mergedTasks;
    }


    /**
     * Linear search that returns the first non-null task whose non-empty id equals taskId, or
     * null. A null taskId never matches.
     */
    public TaskInfo findTaskById(List<TaskInfo> tasks, String taskId) {
        if (tasks == null || tasks.size() <= 0) {
            return null;
        }
        for (TaskInfo bean : tasks) {
            if (bean == null) {
                continue;
            }
            String id = bean.getId();
            if (!TextUtils.isEmpty(id) && id.equals(taskId)) {
                return bean;
            }
        }
        return null;
    }


    /**
     * Returns the non-empty ids of the non-null tasks in list order. Duplicates are kept, and a
     * null or empty input gives an empty list.
     */
    public List<String> collectTaskIds(List<TaskInfo> tasks) {
        List<String> resultList = new ArrayList<String>();
        if (tasks == null || tasks.size() <= 0) {
            return resultList;
        }
        for (TaskInfo bean : tasks) {
            if (bean == null) {
                continue;
            }
            String taskId = bean.getId();
            if (!TextUtils.isEmpty(taskId)) {
                resultList.add(taskId);
            }
        }
        return resultList;
    }

    /**
     * Selects usable tasks from the stored full pool, changing and persisting states along the
     * way. It returns null when the pool is missing or empty, or when an exception occurs.
     * ACTIVITY, RUNNING and COMPLETED tasks are included directly. INACTIVITY tasks are included
     * only once their templates are ready, and CLOSE tasks only if activateNextBranch moves them
     * to ACTIVITY.
     */
    public List<TaskInfo> getAvailableTasks() {
        try {
            List<TaskInfo> totalTasks = TaskCache.getAllTasks();
            if (totalTasks == null || totalTasks.size() <= 0) {
                return null;
            }

            List<TaskInfo> resultList = new ArrayList<TaskInfo>();
            for (TaskInfo bean : totalTasks) {
                if (TaskState.ACTIVITY.equals(bean.getTaskState())) {
                    resultList.add(bean);
                } else if (TaskState.INACTIVITY.equals(bean.getTaskState())) {
                    boolean isTemplateReady = TaskPoolManager.getInstance().isTemplateReady(bean);
                    if (isTemplateReady) {
                        bean.setTaskState(TaskState.ACTIVITY);
                        TaskCache.updateTaskObject(bean);
                        resultList.add(bean);
                    }
                } else if (TaskState.RUNNING.equals(bean.getTaskState())) {
                    resultList.add(bean);
                } else if (TaskState.CLOSE.equals(bean.getTaskState())) {
                    TaskInfo tempTask = TaskPoolManager.getInstance().activateNextBranch(bean);
                    // activateNextBranch returns the same object, changed and persisted only when
                    // the next branch's start time has passed.
                    if (TaskState.ACTIVITY.equals(tempTask.getTaskState())) {
                        resultList.add(tempTask);
                    }
                } else if (TaskState.COMPLETED.equals(bean.getTaskState())) {
                    // 任务完成时不在处理
                    resultList.add(bean);
                }
            }
            // The relive pass runs only when nothing qualified above. Because COMPLETED tasks
            // count as usable, a pool holding any task in ACTIVITY, RUNNING or COMPLETED state
            // never reaches it.
            if (resultList.size() > 0) {
                return resultList;
            }

            // reLiveTasks changes and persists the pool's tasks in place. Since no task was
            // ACTIVITY before, the ACTIVITY tasks collected next are exactly the revived ones.
            List<TaskInfo> reliveTasks = reLiveTasks(totalTasks);
            if (reliveTasks != null && reliveTasks.size() > 0) {
                for (TaskInfo task : reliveTasks) {
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        resultList.add(task);
                    }
                }
            }
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Applies the same selection as getAvailableTasks to a given list instead of the stored pool,
     * including the in-place state changes and the relive fallback. A null or empty input gives
     * null.
     */
    public List<TaskInfo> filterAvailableTasks(List<TaskInfo> totalTasks) {
        try {
            if (totalTasks == null || totalTasks.size() <= 0) {
                return null;
            }

            List<TaskInfo> resultList = new ArrayList<TaskInfo>();
            for (TaskInfo bean : totalTasks) {
                if (TaskState.ACTIVITY.equals(bean.getTaskState())) {
                    resultList.add(bean);
                } else if (TaskState.INACTIVITY.equals(bean.getTaskState())) {
                    boolean isTemplateReady = TaskPoolManager.getInstance().isTemplateReady(bean);
                    if (isTemplateReady) {
                        bean.setTaskState(TaskState.ACTIVITY);
                        TaskCache.updateTaskObject(bean);
                        resultList.add(bean);
                    }
                } else if (TaskState.RUNNING.equals(bean.getTaskState())) {
                    resultList.add(bean);
                } else if (TaskState.CLOSE.equals(bean.getTaskState())) {
                    TaskInfo tempTask = TaskPoolManager.getInstance().activateNextBranch(bean);
                    if (TaskState.ACTIVITY.equals(tempTask.getTaskState())) {
                        resultList.add(tempTask);
                    }
                } else if (TaskState.COMPLETED.equals(bean.getTaskState())) {
                    // 任务完成时不在处理
                    resultList.add(bean);
                }
            }
            if (resultList.size() > 0) {
                return resultList;
            }

            List<TaskInfo> reliveTasks = reLiveTasks(totalTasks);
            if (reliveTasks != null && reliveTasks.size() > 0) {
                for (TaskInfo task : reliveTasks) {
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        resultList.add(task);
                    }
                }
            }
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 判断对应类型的任务是否存在
     */
    public boolean hasTaskData(int taskTypeId, String taskTypeName, boolean isShowTaskList) {
        // Holds the answer. It stays false when the delay or template check fails or an exception
        // is caught.
        boolean isHasTask = false;
        try {
            Logger.debug("TaskPoolManager hasTaskData taskType:" + taskTypeId + " isShowTaskList:" + isShowTaskList);

            // The answer is false at once while the filter's delay has not elapsed or the default
            // template is missing, before any task is read.
            boolean canShowTask = TaskFilter.getInstance().isDelayElapsed();
            if (!canShowTask) {
                return false;
            }

            boolean isTemplateReady = ShareChecker.isDefaultTemplateExist(null, false);
            if (!isTemplateReady) {
                Logger.debug("TaskPoolManager default template not exist");
                return false;
            }

            // An empty type name falls back to the name TaskManager gives for the numeric id.
            String currentType = taskTypeName;
            if (TextUtils.isEmpty(taskTypeName)) {
                currentType = TaskManager.getInstance().getTaskTypeName(taskTypeId);
            }

            List<TaskInfo> totalTasks = TaskCache.getCurrentTasks();
            if (totalTasks != null && totalTasks.size() > 0) {
                List<TaskInfo> filterResults = TaskPoolManager.getInstance().filterByType(totalTasks, currentType);
                // Expiry filtering runs on the type matches. If a non-empty current list has no
                // unexpired task of this type, the answer is false and the stored pool is not
                // consulted.
                List<TaskInfo> validTasks = TaskFilter.getInstance().filterExpired(filterResults);
                if (validTasks == null || validTasks.size() <= 0) {
                    return false;
                }
                isHasTask = hasActiveTaskOfType(validTasks, currentType);
            }

            // Fallback when the current list gave no usable task. If the current list is non-empty
            // and the stored date is not the current date, the pool is refreshed and the stored
            // pool is searched. If the date matches, a list screen request still gets true. If the
            // current list is empty, the stored pool is searched directly.
            if (!isHasTask) {
                if (totalTasks != null && totalTasks.size() > 0) {
                    long updateDate = TaskCache.getUpdateDate();
                    if (updateDate != ShareChecker.getCurrentDate(ConfigDefaults.DATE)) {
                        Logger.debug("TaskPoolManager hasTaskData updateTotalTaskPool");
                        TaskCache.updateTotalTaskPool(totalTasks);
                        isHasTask = hasTaskInCache(isShowTaskList, currentType);
                    } else if (isShowTaskList) {
                        // A list screen may open on the current list even when no task of the type
                        // is active at this moment.
                        isHasTask = true;
                    }
                } else {
                    isHasTask = hasTaskInCache(isShowTaskList, currentType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHasTask;
    }


    /**
     * Asks TaskFilter.hasTaskForLocation about the current list when it is non-empty, and about
     * the stored full pool otherwise. An empty location is always false.
     */
    public boolean hasTaskByTypeAndLocation(String locationType, String taskType) {
        if (TextUtils.isEmpty(locationType)) {
            return false;
        }

        List<TaskInfo> totalTasks = TaskCache.getCurrentTasks();
        if (totalTasks != null && totalTasks.size() > 0) {
            return TaskFilter.getInstance().hasTaskForLocation(totalTasks, locationType, taskType);
        }

        List<TaskInfo> taskPool = TaskCache.getAllTasks();
        return TaskFilter.getInstance().hasTaskForLocation(taskPool, locationType, taskType);
    }


    /**
     * Uses the current list only when it is non-empty and the stored update date is 0 or equals
     * the current date value. Otherwise it asks whether the stored full pool has a showable task
     * of the type. Example: a date stored on an earlier day sends the check to the pool.
     */
    public boolean canShowAt(String type) {
        List<TaskInfo> totalTasks = TaskCache.getCurrentTasks();
        if (totalTasks != null && totalTasks.size() > 0) {
            long currentDate = ShareChecker.getCurrentDate(ConfigDefaults.DATE);
            long cacheDate = TaskCache.getUpdateDate();
            if (cacheDate == 0 || currentDate == cacheDate) {
                return TaskFilter.getInstance().hasShowableTask(totalTasks, type);
            }
        }
        return canShowInStoredPool(type);
    }


    /**
     * Runs the same showable check over the stored full pool; an exception yields false.
     */
    private boolean canShowInStoredPool(String type) {
        try {
            List<TaskInfo> storedTasks = TaskCache.getAllTasks();
            return TaskFilter.getInstance().hasShowableTask(storedTasks, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Searches the stored full pool, after tactics and expiry filtering, for a usable task of the
     * type using hasActiveTaskOfType, which can change and persist task states. Only a
     * NullPointerException is caught, and it yields false.
     */
    private boolean hasTaskInCache(boolean isShowTaskList, String currentType) {
        boolean isHasTaskByType = false;
        try {
            List<TaskInfo> taskPool = TaskCache.getAllTasks();
            taskPool = TaskFilter.getInstance().filterByTactics(taskPool);
            taskPool = TaskFilter.getInstance().filterExpired(taskPool);
            List<TaskInfo> typeTasks = TaskPoolManager.getInstance().filterByType(taskPool, currentType);
            if (typeTasks != null && typeTasks.size() > 0) {
                isHasTaskByType = hasActiveTaskOfType(typeTasks, currentType);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isHasTaskByType;
    }


    /**
     * Tries three passes in order and stops at the first match of the type. Pass one looks for
     * ACTIVITY or RUNNING tasks and changes nothing. Pass two promotes INACTIVITY tasks whose
     * templates are ready to ACTIVITY and persists them. Pass three revives eligible closed tasks
     * through reLiveTasks, then checks ACTIVITY tasks and any CLOSE tasks that activateNextBranch
     * moves on. The list must be non-null, since it is iterated directly.
     */
    private boolean hasActiveTaskOfType(List<TaskInfo> taskList, String currentType) {
        boolean isHasTaskByType = false;

        for (TaskInfo task : taskList) {
            if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                if (matchesTaskType(task, currentType)) {
                    isHasTaskByType = true;
                    break;
                }
            } else if (TaskState.RUNNING.equals(task.getTaskState())) {
                if (matchesTaskType(task, currentType)) {
                    isHasTaskByType = true;
                    break;
                }
            }
        }

        if (!isHasTaskByType) {
            for (TaskInfo task : taskList) {
                if (TaskState.INACTIVITY.equals(task.getTaskState())) {
                    boolean isTemplateReady = TaskPoolManager.getInstance().isTemplateReady(task);
                    if (isTemplateReady) {
                        task.setTaskState(TaskState.ACTIVITY);
                        TaskCache.updateTaskObject(task);
                        if (matchesTaskType(task, currentType)) {
                            isHasTaskByType = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!isHasTaskByType) {
            // reLiveTasks returns the same list with revived tasks changed in place, so this pass
            // sees both the revived tasks and those still closed.
            List<TaskInfo> reliveTasks = TaskPoolManager.getInstance().reLiveTasks(taskList);
            if (reliveTasks != null && reliveTasks.size() > 0) {
                for (TaskInfo task : reliveTasks) {
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        if (matchesTaskType(task, currentType)) {
                            isHasTaskByType = true;
                            break;
                        }
                    } else if (TaskState.CLOSE.equals(task.getTaskState())) {
                        // A closed task that was not revived may still advance to its next branch
                        // here, and that change is persisted even if the answer ends up false.
                        TaskInfo activatedTask = TaskPoolManager.getInstance().activateNextBranch(task);
                        if (matchesTaskType(activatedTask, currentType)) {
                            if (activatedTask != null) {
                                if (TaskState.ACTIVITY.equals(activatedTask.getTaskState())
                                        || TaskState.RUNNING.equals(activatedTask.getTaskState())) {
                                    isHasTaskByType = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return isHasTaskByType;
    }

    /**
     * "allTask" matches any task. Otherwise the task's content type must equal the non-empty
     * currentType. A null task or null content throws inside the try and yields false.
     */
    private boolean matchesTaskType(TaskInfo task, String currentType) {
        try {
            if ("allTask".equals(currentType)) {
                return true;
            } else {
                String taskType = task.getTaskContentBean().getTasktype();
                if (!TextUtils.isEmpty(currentType) && currentType.equals(taskType)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reports whether every branch of the task has its template. A branch not already flagged as
     * downloaded is checked against TemplateManager's record for its template path, and the first
     * missing template returns false. A task with no branches counts as ready.
     */
    public boolean isTemplateReady(TaskInfo task) {
        boolean isTemplateReady = true;
        try {
            TaskContent taskContent = task.getTaskContentBean();

            List<TaskListener> branchBeans = taskContent.getTaskBranchBeans();
            if (branchBeans != null && branchBeans.size() > 0) {
                for (TaskListener bean : branchBeans) {
                    boolean isDown = bean.isDownTemplate();
                    if (!isDown) {
                        String templateUrl = TemplateManager.getInstance().getTemplatePath(bean);
                        isDown = TemplateManager.getInstance().isTemplateDownloaded(templateUrl);
                        if (!isDown) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTemplateReady;
    }


    /**
     * Keeps each non-null task that TaskRuleManager allows to execute. The count store is fetched
     * once and shared by every canExecute call in this pass. A null or empty input gives an empty
     * list.
     */
    public List<TaskInfo> filterByTaskRule(List<TaskInfo> totalTasks) {
        List<TaskInfo> resultList = new ArrayList<TaskInfo>();
        if (totalTasks != null && totalTasks.size() > 0) {
            TaskCountStore countStore = TaskRuleManager.getInstance().getCountStore();
            for (TaskInfo bean : totalTasks) {
                if (bean == null) {
                    continue;
                }

                boolean canExecuted = TaskRuleManager.getInstance().canExecute(bean, countStore);
                if (canExecuted) {
                    resultList.add(bean);
                }
            }
        }
        return resultList;
    }


    /**
     * Moves a CLOSE task from BRANCH1 to BRANCH2, or from BRANCH2 to BRANCH3, once the next
     * branch's start time has passed since the close; the task is set to ACTIVITY and persisted.
     * Other states and BRANCH3 are left alone. The same object is returned, so callers read the
     * new state from it.
     */
    public TaskInfo activateNextBranch(TaskInfo task) {
        if (task == null) {
            return task;
        }

        try {
            BranchType lastType = task.getLastBranch();
            BranchType curBranch = task.getNowTaskBranch();
            TaskState state = task.getTaskState();
            Logger.debug("TaskPoolManager lastPatch:" + lastType + " nowPatch:" + curBranch + " state:" + state);
            if (TaskState.CLOSE.equals(state)) {
                if (curBranch.equals(BranchType.BRANCH1)) {
                    // A current branch equal to the last branch has no successor to open; such
                    // tasks are left to the relive logic.
                    if (!curBranch.equals(lastType)) {
                        // Example: a task closed at time T whose branch 2 start time is 3600
                        // seconds, checked at T plus 4000 seconds, switches to BRANCH2 in
                        // ACTIVITY.
                        TaskListener branch2Bean = task.getTaskBranch(TaskListener.BranchIndex.INDEX2);
                        boolean isTimeReached = isBranchTimeReached(task, branch2Bean);
                        if (isTimeReached) {
                            Logger.debug("TaskPoolManager active branch 2");
                            task.setTaskState(TaskState.ACTIVITY);
                            task.setNowTaskBranch(BranchType.BRANCH2);
                            TaskCache.updateTaskObject(task);
                        }
                    }
                } else if (curBranch.equals(BranchType.BRANCH2)) {
                    if (!curBranch.equals(lastType)) {
                        TaskListener branch3Bean = task.getTaskBranch(TaskListener.BranchIndex.INDEX3);
                        boolean isTimeReached = isBranchTimeReached(task, branch3Bean);
                        if (isTimeReached) {
                            Logger.debug("TaskPoolManager active branch 3");
                            task.setTaskState(TaskState.ACTIVITY);
                            task.setNowTaskBranch(BranchType.BRANCH3);
                            TaskCache.updateTaskObject(task);
                        }
                    }
                } else if (curBranch.equals(BranchType.BRANCH3)) {
                    // do nothing
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }


    /**
     * Compares whole seconds since the task closed against the next branch's start time, and
     * returns true once the elapsed time reaches it. Example: a close 90 seconds ago against a
     * start time of 60 gives true; against 120 it gives false. A null branch throws inside the try
     * and gives false.
     */
    public boolean isBranchTimeReached(TaskInfo task, TaskListener nextBranch) {
        boolean isTimeReached = false;
        try {
            long taskCloseTime = task.getTaskCloseTime();
            long differTime = System.currentTimeMillis() - taskCloseTime;
            long passTime = differTime / 1000;
            long checkTime = nextBranch.getStartTime();
            Logger.debug("TaskPoolManager activeTask passTime:" + passTime + " checkTime:" + checkTime);
            if (passTime >= checkTime) {
                isTimeReached = true;
            } else if (passTime <= 0) {
                task.setTaskCloseTime(System.currentTimeMillis());
                TaskCache.updateTaskObject(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTimeReached;
    }


    /**
     * Collects stored tasks whose content type is "app", whose state is RUNNING, whose current
     * branch is not verified by app, and whose target id ShareChecker reports as installed. Null
     * tasks and tasks without content are skipped, and an empty pool gives an empty list.
     */
    public List<TaskInfo> getRunningAppTasks(Context context) {
        List<TaskInfo> resultList = new ArrayList<TaskInfo>();
        List<TaskInfo> totalTasks = TaskCache.getAllTasks();

        if (totalTasks == null || totalTasks.size() <= 0) {
            return resultList;
        }

        for (TaskInfo task : totalTasks) {
            if (task == null || task.getTaskContentBean() == null) {
                continue;
            }

            TaskContent contentBean = task.getTaskContentBean();
            if (!"app".equals(contentBean.getTasktype())) {
                continue;
            }

            TaskListener curBranch = task.getCurTaskBranch();
            if (curBranch != null && curBranch.isVerificationByApp()) {
                continue;
            }
            TaskState taskState = task.getTaskState();
            if (TaskState.RUNNING.equals(taskState)) {
                if (ShareChecker.isAppInstalled(context, contentBean.getTarget_id())) {
                    resultList.add(task);
                }
            }
        }
        return resultList;
    }


    /**
     * Looks up a task by id in the stored full pool. An empty id or no match gives null.
     */
    public TaskInfo findTaskInPool(String taskId) {
        TaskInfo task = null;
        try {
            if (TextUtils.isEmpty(taskId)) {
                return null;
            }
            List<TaskInfo> totalTasks = TaskCache.getAllTasks();
            task = TaskPoolManager.getInstance().findTaskById(totalTasks, taskId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * find task by taskId
     */
    public TaskInfo findTaskInList(List<TaskInfo> tasks, String taskId) {
        // Returns null for an empty id or an empty list, and otherwise the first task with the id
        // as found by findTaskById.
        TaskInfo task = null;
        try {
            if (TextUtils.isEmpty(taskId)) {
                return null;
            }
            if (tasks == null || tasks.size() <= 0) {
                return task;
            }

            task = TaskPoolManager.getInstance().findTaskById(tasks, taskId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return task;
    }


    /**
     * Builds list screen JSON for the type. If nothing matches, a still-running activity is
     * finished and null is returned. When the stored update date equals the current date value,
     * the matches pass through processTaskStates and all of them are shown. Otherwise the pool is
     * refreshed with the matches, and the list is rebuilt from the full totalTasks by
     * buildUpdatedTaskJson.
     */
    public JSONObject buildCurrentTaskJson(Activity mActivity, List<TaskInfo> totalTasks, String currentType) {
        JSONObject json = null;
        List<TaskInfo> filterResults = TaskPoolManager.getInstance().filterByType(totalTasks, currentType);
        if (filterResults == null || filterResults.size() <= 0) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
            }
        } else {
            long updateDate = TaskCache.getUpdateDate();
            if (updateDate == ShareChecker.getCurrentDate(ConfigDefaults.DATE)) {
                // The flags false, true keep closed and completed tasks in the list while still
                // running the reward callbacks for completed ones.
                List<TaskInfo> taskList = processTaskStates(mActivity, filterResults, false, true);
                json = TaskPoolManager.getInstance().buildTaskListJson(mActivity, taskList);
            } else {
                Logger.debug("TaskPoolManager showCurrentTask: updateTotalTaskPool");
                TaskCache.updateTotalTaskPool(filterResults);
                json = buildUpdatedTaskJson(mActivity, totalTasks, currentType);
            }
        }
        return json;
    }


    /**
     * Keeps only open original tasks and tops them up from the task pool to the daily maximum.
     * Saves them as the current list with today's update date and returns the JSON of those of the
     * type, or null when the result is empty.
     */
    public JSONObject buildUpdatedTaskJson(Activity mActivity, List<TaskInfo> originalTasks, String currentType) {
        JSONObject json = null;
        try {
            List<TaskInfo> currentTasks = TaskCache.getTaskPool();

            // An empty pool closes a live activity. With a null activity the method continues, and
            // appendTasksUnderLimit then returns validTasks unchanged.
            if ((currentTasks == null || currentTasks.size() <= 0) && mActivity != null && !mActivity.isFinishing()) {
                Logger.debug("TaskPoolManager task pool is null");
                mActivity.finish();
                return json;
            }

            List<TaskInfo> validTasks = new ArrayList<TaskInfo>();
            if (originalTasks != null && originalTasks.size() > 0) {
                // The flags true, true drop tasks still CLOSE or COMPLETED after advancing and
                // reviving, and report rewards for completed ones.
                validTasks = processTaskStates(mActivity, originalTasks, true, true);
            }

            // validTasks is extended in place, so open original tasks count toward the daily
            // maximum before any pool task is added.
            List<TaskInfo> resultList = appendTasksUnderLimit(currentTasks, validTasks);
            if (resultList != null && resultList.size() > 0) {
                Logger.debug("TaskPoolManager load update task.. ");
                // Saving the list together with the update date lets the next call on the same
                // date take the direct path in buildCurrentTaskJson.
                TaskCache.saveCurrentTasks(resultList);
                TaskCache.saveUpdateDate();
                json = TaskPoolManager.getInstance().buildTaskListJson(mActivity,
                        TaskPoolManager.getInstance().filterByType(resultList, currentType));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Appends pool tasks to targetList in pool order until targetList reaches the daily maximum,
     * skipping ids already present and tasks whose show location includes "none". Example: with a
     * maximum of 5, targetList holding ids a, b, c and a pool of a, d, e, f, a is skipped, d and e
     * are added, and f ends the loop at five entries. targetList is changed in place and returned.
     * A missing task control or pool leaves it as it was.
     */
    public List<TaskInfo> appendTasksUnderLimit(List<TaskInfo> currentTasks, List<TaskInfo> targetList) {
        try {
            AdTypeConfig taskControl = TaskPoolManager.getInstance().getTaskControl();
            int maxCount = taskControl.getTaskMaxDaily();
            // Ids are collected once before the loop, so only ids already in targetList at the
            // start are skipped.
            List<String> taskIds = TaskPoolManager.getInstance().collectTaskIds(targetList);
            for (TaskInfo bean : currentTasks) {
                String taskId = bean.getId();
                if (taskIds != null && taskIds.size() > 0) {
                    if (taskIds.contains(taskId)) {
                        continue;
                    }
                }
                if (isHiddenLocation(bean)) {
                    continue;
                }
                // The size check includes the tasks targetList started with; if it already holds
                // the maximum, the first eligible pool task ends the loop.
                if (targetList.size() < maxCount) {
                    targetList.add(bean);
                } else {
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return targetList;
    }


    /**
     * A task is hidden when the split show location contains "none". A null or empty split result,
     * or a caught NullPointerException, counts as visible.
     */
    private boolean isHiddenLocation(TaskInfo bean) {
        try {
            String showLocation = bean.getShowLocation();
            List<String> showPositions = ShareChecker.splitToList(showLocation);
            if (showPositions != null && showPositions.size() > 0) {
                String LOCATION_HIDDEN = "none";
                if (showPositions.contains(LOCATION_HIDDEN)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * For each task, a CLOSE state first tries the next branch and, if the task is still closed, a
     * revival. With isShowReward, each task found COMPLETED triggers the reward callback and
     * message for mActivity. With isCacheTask only tasks that are neither CLOSE nor COMPLETED are
     * kept; otherwise all are kept, in input order. Tasks are changed in place, so the kept
     * entries are the input objects.
     */
    private List<TaskInfo> processTaskStates(
            Activity mActivity, List<TaskInfo> originalTasks, boolean isCacheTask, boolean isShowReward) {
        List<TaskInfo> validTasks = new ArrayList<TaskInfo>();
        if (originalTasks == null || originalTasks.size() <= 0) {
            return validTasks;
        }

        for (TaskInfo bean : originalTasks) {
            TaskInfo vTask = bean;
            TaskState taskState = vTask.getTaskState();
            if (TaskState.CLOSE.equals(taskState)) {
                vTask = TaskPoolManager.getInstance().activateNextBranch(vTask);
                taskState = vTask.getTaskState();
                Logger.debug("TaskPoolManager activatedTask later taskId:" + vTask.getId() + "state:" + vTask.getTaskState());
            }

            // Revival is tried only after the branch advance failed, so a task that just moved to
            // its next branch is not revived in the same pass.
            if (TaskState.CLOSE.equals(taskState)) {
                vTask = TaskPoolManager.getInstance().reLiveTask(vTask);
                taskState = vTask.getTaskState();
                Logger.debug("TaskPoolManager reLiveTask later taskId:" + vTask.getId() + "state:" + vTask.getTaskState());
            }
            if (isShowReward) {
                if (TaskState.COMPLETED.equals(taskState)) {
                    TaskShowMsg.callbackRewards(mActivity, vTask);
                    TaskShowMsg.showRewardsMsg(mActivity);
                }
            }
            if (isCacheTask) {
                if (!TaskState.CLOSE.equals(taskState) && !TaskState.COMPLETED.equals(taskState)) {
                    validTasks.add(vTask);
                }
            } else {
                validTasks.add(vTask);
            }
        }
        return validTasks;
    }


    /**
     * Rebuilds the current list from the open original tasks topped up from the task pool, filters
     * it to common types, and saves it with the update date. Returns a random task of the type from
     * that list.
     */
    public TaskInfo pickCurrentTask(List<TaskInfo> originalTasks, String currentType, String pinType) {
        TaskInfo currentTask = null;
        try {
            List<TaskInfo> validTasks = new ArrayList<TaskInfo>();
            if (originalTasks != null && originalTasks.size() > 0) {
                // A null activity with isShowReward false means no reward callbacks run during
                // this rebuild.
                validTasks = processTaskStates(null, originalTasks, true, false);
            }

            List<TaskInfo> currentTasks = TaskCache.getTaskPool();
            List<TaskInfo> leftResults = appendTasksUnderLimit(currentTasks, validTasks);

            // Common type filtering runs after the top-up, so the saved list can hold fewer tasks
            // than the daily maximum.
            leftResults = TaskFilter.getInstance().filterCommonTypes(leftResults);
            TaskCache.saveCurrentTasks(leftResults);

            List<TaskInfo> matchedList = TaskPoolManager.getInstance().filterByType(leftResults, currentType);
            currentTask = pickRandomTask(matchedList, pinType);
            // The update date is saved after the pick, and only if nothing above threw a
            // NullPointerException.
            TaskCache.saveUpdateDate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return currentTask;
    }


    /**
     * Picks one task of the type for a dialog; a null cacheHelper or no matches returns null. If
     * the stored update date is the current date, the matches are advanced or revived, closed and
     * completed ones are dropped, and a random one is picked. Otherwise the pool is refreshed with
     * the original tasks and the current list is rebuilt through pickCurrentTask.
     */
    public TaskInfo pickDialogTask(List<TaskInfo> originalTasks, String currentType, String pinType) {
        TaskInfo currentTask = null;
        List<TaskInfo> matchedList = TaskPoolManager.getInstance().filterByType(originalTasks, currentType);
        if (matchedList == null || SdkConfig.cacheHelper == null) {
            return currentTask;
        }
        if (matchedList.size() <= 0) {
            return currentTask;
        }

        long updateDate = TaskCache.getUpdateDate();
        if (updateDate == ShareChecker.getCurrentDate(ConfigDefaults.DATE)) {
            List<TaskInfo> validTasks = processTaskStates(null, matchedList, true, false);
            matchedList = TaskPoolManager.getInstance().filterByType(validTasks, currentType);
            currentTask = pickRandomTask(matchedList, pinType);
        } else {
            Logger.debug("TaskPoolManager showDialogCurrentTask:updateTotalTaskPool ");
            TaskCache.updateTotalTaskPool(originalTasks);
            currentTask = pickCurrentTask(originalTasks, currentType, pinType);
        }
        return currentTask;
    }


    /**
     * Walks the shuffled tasks and collects candidates, skipping null and COMPLETED ones. When
     * pinType is given, it also skips tasks that TaskManager does not report visible for it. One
     * candidate is then chosen with Random.nextInt, and an empty candidate list gives null.
     */
    private static TaskInfo pickRandomTask(List<TaskInfo> matchedList, String pinType) {
        TaskInfo currentTask = null;
        try {
            if (matchedList == null && matchedList.size() <= 0) {
                return currentTask;
            }

            List<TaskInfo> rotateList = new ArrayList<TaskInfo>();
            List<TaskInfo> shuffleTasks = ShareChecker.shuffle(matchedList);
            for (TaskInfo task : shuffleTasks) {
                if (task == null) {
                    continue;
                }

                // The size check runs before each addition, so at most six candidates are
                // collected: at six, 6 > 5 ends the loop.
                if (rotateList.size() > 5) {
                    break;
                }

                TaskState taskState = task.getTaskState();
                if (TaskState.COMPLETED.equals(taskState)) {
                    continue;
                }

                if (!TextUtils.isEmpty(pinType)) {
                    String pinPosition = task.getShowLocation();
                    if (TaskManager.getInstance().isTaskVisible(pinPosition, pinType)) {
                        rotateList.add(task);
                    }
                } else {
                    rotateList.add(task);
                }
            }

            int total = rotateList.size();
            if (total > 0) {
                Random random = new Random();
                // nextInt(total) returns an index from 0 to total minus 1; with four candidates it
                // is 0, 1, 2 or 3, each equally likely.
                int index = random.nextInt(total);
                if (index == total) {
                    index -= 1;
                }
                currentTask = rotateList.get(index);
                Logger.debug("TaskPoolManager show dialog index:" + index + " size:" + total + " taskId:" + currentTask.getId());
            } else {
                currentTask = null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return currentTask;
    }


    /**
     * Reads the task control configuration from cacheHelper under the "taskControl" key; its
     * getTaskMaxDaily is the limit used by appendTasksUnderLimit. A null cacheHelper gives null,
     * and appendTasksUnderLimit then adds nothing.
     */
    public AdTypeConfig getTaskControl() {
        AdTypeConfig taskControl = null;
        try {
            taskControl = (AdTypeConfig) SdkConfig.cacheHelper.get("taskControl");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskControl;
    }


    /**
     * Stores the configuration under the same "taskControl" key that getTaskControl reads. With a
     * null cacheHelper the value is not stored.
     */
    public void setTaskControl(AdTypeConfig taskControl) {
        try {
            SdkConfig.cacheHelper.put("taskControl", taskControl);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
