/*
 * Builds analytics events for task steps and sends them through DataAgent.trackTaskEvent. Each
 * public report method picks an event type code, a page code and an event name. It takes the task
 * type code and the target (target id, web URL or share copy) from the task's content and passes
 * them to trackTaskNode. trackTaskNode normalizes the enter type and falls back to
 * SdkInfo.adPubId. reportStart stores the enter type on the task, and later events sent through
 * reportTaskEvent read it back from there. Most report paths catch exceptions and only print them,
 * so a failed report does not reach the caller.
 */
package app.task;

import android.app.Activity;
import android.text.TextUtils;

import com.magic.lib.data.DataAgent;
import com.magic.lib.task.ui.WebActivity;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskStatistics{
    /**
     * Prefix of every debug line written here; it is public and non-final, so it can be reassigned
     * from outside.
     */
    public static String TAG = "TaskStatistical";

    /**
     * Reports the single-task page being shown with event 1 and page 4; the given enterType is
     * normalized later by resolveEnterType.
     */
    public static void reportSingleTask(TaskInfo task, String enterType) {
        try {
            TaskContent tc = task.getTaskContentBean();
            String taskTypeStr = TaskStatistics.toTaskTypeCode(tc.getTasktype());
            String urlOrPkg = tc.getTarget_id();
            // For web tasks the target sent is the URL instead of the target id, as in the other
            // report methods.
            if ("web".equals(tc.getTasktype())) {
                urlOrPkg = tc.getWebUrl();
            }
            String taskId = task.getId();
            TaskStatistics.trackTaskNode(enterType, "1", "4", taskId, urlOrPkg, taskTypeStr, "showSingleTask", task.getId(), task.getAdPubId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the detail page as event 2 on page 2, or the copy page as event 3 on page 11. A null
     * activity leaves the enter type at "0".
     */
    public static void reportDetailPage(WebActivity activity, TaskInfo task) {
        try {
            String enterType = "0";
            String eventType = "2";
            String pageCode = "2";
            String eventName = "detailPage";
            if (activity != null) {
                enterType = activity.getEnterType();
            }
            // A non-empty detail copy switches the name and both codes together; copy text "abc"
            // gives copyPage with event 3 and page 11.
            if (!TextUtils.isEmpty(task.getCurTaskBranch().getDetail_copy())) {
                eventName = "copyPage";
                eventType = "3";
                pageCode = "11";
            }
            TaskContent tc = task.getTaskContentBean();
            String taskTypeStr = TaskStatistics.toTaskTypeCode(tc.getTasktype());
            String urlOrPkg = tc.getTarget_id();
            if ("web".equals(tc.getTasktype())) {
                urlOrPkg = tc.getWebUrl();
            }
            TaskStatistics.trackTaskNode(enterType, eventType, pageCode, task.getId(), urlOrPkg, taskTypeStr, eventName, task.getId(), task.getAdPubId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends event 4 on page 3 named hasCopyMsg; without an activity the enter type stays "0".
     */
    public static void reportCopyMessage(WebActivity activity, TaskInfo task) {
        try {
            String enterType = "0";
            if (activity != null) {
                enterType = activity.getEnterType();
            }
            TaskContent tc = task.getTaskContentBean();
            String taskTypeStr = TaskStatistics.toTaskTypeCode(tc.getTasktype());
            String urlOrPkg = tc.getTarget_id();
            if ("web".equals(tc.getTasktype())) {
                urlOrPkg = tc.getWebUrl();
            }
            TaskStatistics.trackTaskNode(enterType, "4", "3", task.getId(), urlOrPkg, taskTypeStr, "hasCopyMsg", task.getId(), task.getAdPubId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends show events for every task in the cached task list. When no cache entry exists, it
     * uses the initial list for the layout instead.
     */
    public static void reportTaskList(Activity activity, String layout, String enterType) {
        try {
            JSONArray arrNow = null;
            String cacheKey = null;
            Map<String, Map<String, Integer>> configTaskMap = TaskCache.getConfigTaskMap();
            if (configTaskMap != null && configTaskMap.size() > 0) {
                Map<String, Integer> listTaskMap = configTaskMap.get("list");
                if (listTaskMap != null && listTaskMap.size() > 0) {
                    Iterator<String> iterator = listTaskMap.keySet().iterator();
                    if (iterator.hasNext()) {
                        // Only the first key of the "list" map is read, and the key itself is
                        // parsed as the JSON of the whole task list; its Integer value is not
                        // used.
                        cacheKey = iterator.next();
                        JSONObject objAllTaskList = new JSONObject(cacheKey);
                        arrNow = objAllTaskList.optJSONArray("list");
                        Logger.debug(TAG + " load cache task list data:" + arrNow.length());
                    }
                }
            }
            // An empty cacheKey means no cached list was found, so the initial list for the layout
            // is loaded instead.
            if (TextUtils.isEmpty(cacheKey)) {
                JSONObject objAllTaskList = TaskCache.loadInitTaskList(activity, layout);
                arrNow = objAllTaskList.optJSONArray("list");
                Logger.debug(TAG + " load cache init task list data:" + arrNow.length());
            }
            // A missing "list" array makes arrNow null here; the resulting exception is caught
            // below and ends the report.
            if (arrNow.length() > 0) {
                for (int i = 0, taskLength = arrNow.length(); i < taskLength; i++) {
                    JSONObject obj = arrNow.getJSONObject(i);
                    String taskId = obj.optString("id");
                    String adPubId = obj.optString("ad_pubid");
                    // Each task sends two events with event 1, page 1 and its ad_pubid: one under
                    // the fixed id list_show and one under its own id. A list of 3 tasks therefore
                    // sends 6 events.
                    TaskStatistics.trackTaskNode(enterType, "1", "1", "list_show", null, null, "showTaskList", "list_show", adPubId);
                    TaskStatistics.trackTaskNode(enterType, "1", "1", taskId, null, null, "showTaskList", taskId, adPubId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the start event as event 3 on page 0. Only a WebActivity supplies an enter type; any
     * other activity, or null, gives "0".
     */
    public static void reportStart(Activity activity, TaskInfo task) {
        try {
            String enterType = "0";
            if (activity != null && activity instanceof WebActivity) {
                enterType = ((WebActivity) activity).getEnterType();
            }
            // The raw enter type is stored on the task before the content is read, so later
            // reportTaskEvent calls reuse it even if this event fails.
            task.setEnterType(enterType);
            TaskContent tc = task.getTaskContentBean();
            String taskTypeStr = TaskStatistics.toTaskTypeCode(tc.getTasktype());
            String urlOrPkg = tc.getTarget_id();
            if ("web".equals(tc.getTasktype())) {
                urlOrPkg = tc.getWebUrl();
            }
            TaskStatistics.trackTaskNode(enterType, "3", "0", task.getId(), urlOrPkg, taskTypeStr, "start", task.getId(), task.getAdPubId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The lifecycle reports below differ only in event type code and name. Each goes through
     * reportTaskEvent with page 0.
     */
    public static void reportInstall(TaskInfo task) {
        Logger.debug(TAG + " install ");
        reportTaskEvent(task, "5", "install");
    }

    public static void reportRunning(TaskInfo task) {//运行
        Logger.debug(TAG + " Running ");
        reportTaskEvent(task, "6", "running");
    }

    public static void reportOpenWebUrl(TaskInfo task) {
        Logger.debug(TAG + " OpenWebUrl ");
        reportTaskEvent(task, "7", "openWebUrl");
    }

    public static void reportOpenBrowser(TaskInfo task) {
        Logger.debug(TAG + " OpenBrowser ");
        reportTaskEvent(task, "12", "openBrowser");
    }

    public static void reportOpenSystemBrowser(TaskInfo task) {
        Logger.debug(TAG + " OpenSystemBrowser ");
        reportTaskEvent(task, "13", "openSystemBrowser");
    }

    public static void reportOpenTarget(TaskInfo task) {

        try {
            Logger.debug(TAG + " OpenTarget ");
            reportTaskEvent(task, "8", "openTarget");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void reportComplete(TaskInfo task) {
        Logger.debug(TAG + " complete ");
        reportTaskEvent(task, "9", "complete");
    }

    /**
     * A null task is skipped here; the other wrappers leave that case to the catch in
     * reportTaskEvent.
     */
    public static void reportRewards(TaskInfo task) {
        if (task != null) {
            Logger.debug(TAG + " rewards taskId:" + task.getId());
            reportTaskEvent(task, "10", "rewards");
        }
    }

    /**
     * Uses the fixed id 11111 and enter type "0", and turns the window name into the event type
     * code; Pre_ClickOffer gives 203.
     */
    public static void reportGameWindowEvent(String preWindow) {
        TaskStatistics.trackTaskNode("0", TaskStatistics.toPreWindowCode(preWindow), "0", "11111", null, null, "gameWindowEvent", "11111", null);
    }

    public static void reportClose(TaskInfo task) {
        reportTaskEvent(task, "14", "close");
    }

    /**
     * The task type string is passed on as given here, without going through toTaskTypeCode.
     */
    public static void reportTaskListClose(String enterType, String taskTypeStr) {
        TaskStatistics.trackTaskNode(enterType, "14", "0", "11111", null, taskTypeStr, "taskListClose", "11111", null);
    }

    /**
     * The enter type comes from the task, as set by reportStart. The target is the web URL for web
     * tasks, the current branch's detail copy for share tasks, and the target id otherwise.
     */
    private static void reportTaskEvent(TaskInfo task, String eventType, String eventName) {
        try {
            String enterType = task.getEnterType();
            TaskContent tc = task.getTaskContentBean();
            String taskTypeStr = TaskStatistics.toTaskTypeCode(tc.getTasktype());
            String urlOrPkg = tc.getTarget_id();
            if ("web".equals(tc.getTasktype())) {
                urlOrPkg = tc.getWebUrl();
            } else if ("share".equals(tc.getTasktype())) {//包名设置为文案
                urlOrPkg = task.getCurTaskBranch().getDetail_copy();
            }
            TaskStatistics.trackTaskNode(enterType, eventType, "0", task.getId(), urlOrPkg, taskTypeStr, eventName, task.getId(), task.getAdPubId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param targetId web url, target id or share copy
     */
    private static void trackTaskNode(String enterType, String eventType, String page, String taskId, String targetId, String taskType, String eventName, String logTaskId, String adPubId) {
        // The enter type is normalized first so the log line and the tracked event carry the same
        // value.
        enterType = resolveEnterType(enterType);
        // An empty ad pub id falls back to the SDK-wide SdkInfo.adPubId.
        if (TextUtils.isEmpty(adPubId)) {
            adPubId = SdkInfo.adPubId;
        }
        Logger.debug(TAG + " CountTaskNode: " + eventName + "  enterType:" + enterType + "  eventType:" + eventType + "  page:" + page + "  targetId:" + targetId + "  taskType:" + taskType + "  taskId:" + logTaskId + " adPubId:" + adPubId);
        // logTaskId only appears in the log line; DataAgent receives taskId.
        DataAgent.trackTaskEvent(enterType, eventType, page, taskId, targetId, taskType, adPubId);
    }

    // Known enter types are passed through as they are, others are mapped to their code
    private static String resolveEnterType(String enterType) {
        // If enterType is listed, "gameover" is returned as is; otherwise it becomes "5". Null or
        // empty input skips the scan and maps to "0". If the lookup throws, null is returned.
        String resolved = null;
        try {
            boolean isListed = false;
            if (!TextUtils.isEmpty(enterType)) {
                for (int i = 0; i < ConfigDefaults.enterTypes.length; i++) {
                    if (enterType.equals(ConfigDefaults.enterTypes[i])) {
                        resolved = enterType;
                        isListed = true;
                        break;
                    }
                }
            }
            if (!isListed) {
                resolved = toEnterTypeCode(enterType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return resolved;
    }

    /**
     * Transfer enter type from string to code
     *
     * @param type enter type
     * @return id of enter type
     */
    public static String toEnterTypeCode(String type) {
        // The empty check comes first because a switch on a null String throws
        // NullPointerException. Unmatched strings keep the default "0", and each offer_on_ variant
        // shares its plain form's code, so shop and offer_on_shop both give 7.
        if (TextUtils.isEmpty(type)) {
            return "0";
        }
        String code = "0";
        switch (type) {
            // 默认
            case "un_know":
                code = "0";
                break;
            case "offer":
                code = "1";
                break;
            // 游戏更多
            case "more":
            case "offer_on_more":
                code = "2";
                break;
            // 单任务页面
            case "oneTask":
                code = "3";
                break;
            case "skd_icon":
                code = "4";
                break;
            case "gameover":
            case "offer_on_gameover":
                code = "5";
                break;
            case "gamestart":
            case "offer_on_gamestart":
                code = "6";
                break;
            case "shop":
            case "offer_on_shop":
                code = "7";
                break;
            // 信息流广告入口
            case "sdk_native":
                code = "101";
                break;
            // 插屏入口
            case "sdk_interstitial":
                code = "102";
                break;
            // banner入口
            case "sdk_banner":
                code = "103";
                break;
        }
        return code;
    }

    /**
     * Null or any unlisted type returns "0"; calling equals on the literal accepts null without
     * throwing.
     */
    private static String toTaskTypeCode(String type) {
        try {
            if ("app".equals(type)) {
                return "1";
            } else if ("web".equals(type)) {
                return "2";
            } else if ("read".equals(type)) {
                return "3";
            } else if ("shop".equals(type)) {
                return "4";
            } else if ("share".equals(type)) {
                return "5";
            } else if ("follow".equals(type)) {
                return "6";
            } else if ("allTask".equals(type)) {
                return "7";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    /**
     * Integer form of toTaskTypeCode, except that allTask gives 0 here instead of 7, the same
     * value as an unknown type.
     */
    public static int toTaskTypeId(String type) {
        try {
            if ("app".equals(type)) {
                return 1;
            } else if ("web".equals(type)) {
                return 2;
            } else if ("read".equals(type)) {
                return 3;
            } else if ("shop".equals(type)) {
                return 4;
            } else if ("share".equals(type)) {
                return 5;
            } else if ("follow".equals(type)) {
                return 6;
            } else if ("allTask".equals(type)) {
                return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Null, empty, unKnow and unlisted window names all give "0".
     */
    private static String toPreWindowCode(String preWindow) {
        String preWindowCode = "0";
        if (!TextUtils.isEmpty(preWindow)) {
            switch (preWindow) {
                case "unKnow":
                    preWindowCode = "0";
                    break;
                case "Pre_ShowWindow":
                    preWindowCode = "201";
                    break;
                case "Pre_ClickVideo":
                    preWindowCode = "202";
                    break;
                case "Pre_ClickOffer":
                    preWindowCode = "203";
                    break;
                case "Pre_ClickClose":
                    preWindowCode = "204";
                    break;
                case "Pre_ShowWindow_NoTask":
                    preWindowCode = "205";
                    break;
            }
        }
        return preWindowCode;
    }
}
