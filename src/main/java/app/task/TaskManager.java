/*
 * Turns cached task JSON into task objects and shows a chosen task as a dialog, interstitial,
 * native view or banner. getTasks parses each task's fields, localized content, branches,
 * targeting and rewards, then hands the parsed control config to TaskPoolManager. The show paths
 * first try a task saved for the location and otherwise ask the cache for one of the type
 * configured for that location. They stamp an enter-type code on the task and save it back to
 * TaskCache. The shownTaskIds list and the single dialog field are shared by the dialog paths and
 * are cleared together by release. init must run first because it sets SdkConfig.context and
 * SdkConfig.cacheHelper, which the parsing and view-building code reads.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.magic.lib.task.TaskViewListener;
import com.magic.lib.task.service.TaskCheckAppInstallService;
import com.magic.lib.task.service.TaskCheckService;
import com.magic.lib.task.ui.TaskShowMsg;
import com.magic.lib.task.ui.WebActivity;
import com.magic.lib.task.ui.webview.TaskBannerWebView;
import com.magic.lib.task.ui.webview.TaskInterstitialWebView;
import com.magic.lib.task.ui.webview.TaskNativeWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务管理：解析任务数据，控制任务弹窗、插屏、原生和 Banner 的展示
 */
public class TaskManager {
    static String TAG = "TaskManager";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TaskManager instance = null;
    /**
     * Ids of tasks shown through the dialog and interstitial paths since the last release. A null
     * value means nothing is recorded. addShownTask creates the list, and release drops it.
     */
    private List<String> shownTaskIds = null;
    /**
     * The dialog most recently built by showDialog. Each new dialog overwrites it, so closeDialog
     * can only reach the latest one.
     */
    private Dialog dialog;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Returns the tasks parsed from the "last_app_data" entry, after the control config has been
     * parsed as a side effect. An empty or missing entry gives an empty list. Malformed JSON makes
     * the JSONObject constructor throw, and the catch then returns the empty list.
     */
    public List<TaskInfo> getTasks() {
        List<TaskInfo> tasks = new ArrayList<>();
        try {
            // Needs init to have set SdkConfig.cacheHelper. Without it this throws, and the catch
            // below returns an empty list.
            String data = SdkConfig.cacheHelper.getString("last_app_data");
            if (TextUtils.isEmpty(data)) {
                Logger.debug(TAG + " task data is null");
                return tasks;
            }
            JSONObject dataJson = new JSONObject(data);
            // parseTasks appends to the list it is given and returns that same list.
            tasks = parseTasks(dataJson, tasks);
            // Runs after tasks has been assigned, so an exception escaping parseCfg is caught here
            // and the parsed tasks are still returned.
            parseCfg(dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Reads the "cfg" object into an AdTypeConfig and publishes it to TaskPoolManager. If "cfg" is
     * missing, nothing is published and the pool manager keeps whatever control it already had. If
     * "adtype_ctrl" is missing, a config holding only the per-placement task types is published.
     * Only NullPointerException is caught here; other runtime exceptions reach getTasks.
     */
    private void parseCfg(JSONObject appJson) {
        try {
            JSONObject cfgJson = appJson.optJSONObject("cfg");
            if (cfgJson == null) {
                Logger.debug(TAG + " task ctf msg is null");
                return;
            }
            AdTypeConfig config = new AdTypeConfig();
            // The cfg object is passed in, and parseAppTypes looks for its nested "app" object.
            config = parseAppTypes(config, cfgJson);
            JSONObject typeCtrl = cfgJson.optJSONObject("adtype_ctrl");
            if (typeCtrl == null) {
                Logger.debug(TAG + " task ad_type_ctrl msg is null");
                // Publishes the config even without limits, so the placement task types still take
                // effect.
                TaskPoolManager.getInstance().setTaskControl(config);
                return;
            }
            config = parseFollowMax(config, typeCtrl);
            int taskMaxCount = typeCtrl.optInt("task_max_number");

            // optInt gives 0 for an absent or non-numeric value, so anything not positive falls
            // back to the default. For example, a missing task_max_number stores
            // ConfigDefaults.maxTaskCount.
            if (taskMaxCount > 0) {
                config.setTaskMaxCount(taskMaxCount);
            } else {
                config.setTaskMaxCount(ConfigDefaults.maxTaskCount);
            }
            int maxTaskDaily = typeCtrl.optInt("max_task_daily");
            if (maxTaskDaily > 0) {
                config.setTaskMaxDaily(maxTaskDaily);
            } else {
                config.setTaskMaxDaily(ConfigDefaults.maxTaskDaily);
            }
            // Stored as read, including 0 when the key is absent. There is no default fallback
            // here, unlike the two limits above.
            int taskDelay = typeCtrl.optInt("task_delay");
            config.setTaskDelayTime(taskDelay);

            TaskPoolManager.getInstance().setTaskControl(config);
            // Logs the raw values read, not the defaults that may have replaced them.
            Logger.debug(TAG + " taskMaxCount:" + taskMaxCount + " taskDelay:" + taskDelay + " maxTaskDaily:" + maxTaskDaily);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the three placement task-type ids from cfg.app into config and returns the same
     * object. An absent key stores 0, which getTaskTypeName maps to "allTask". If "app" is
     * missing, config is returned unchanged.
     */
    private AdTypeConfig parseAppTypes(AdTypeConfig config, JSONObject appJson) {
        try {
            if (appJson != null) {
                JSONObject app = appJson.optJSONObject("app");
                if (app != null) {
                    int interstitialTaskType = app.optInt("interstitialTaskType");
                    config.setInterstitialTaskType(interstitialTaskType);

                    int bannerTaskType = app.optInt("bannerTaskType");
                    config.setBannerTaskType(bannerTaskType);

                    int nativeTaskType = app.optInt("nativeadTaskType");
                    config.setNativeTaskType(nativeTaskType);
                    Logger.debug(TAG + " interstitialTaskType:" + interstitialTaskType + " bannerTaskType:" + bannerTaskType
                            + " nativeTaskType:" + nativeTaskType);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Builds a per-entry maximum map from the "task_follow_maxcount" string. The string is split
     * by ShareChecker.splitToList, and each piece is folded in by ShareChecker.putCount. If the
     * split yields nothing, setTaskFollowMaxMap is not called and the config keeps its previous
     * map.
     */
    private AdTypeConfig parseFollowMax(AdTypeConfig config, JSONObject typeCtrl) {
        try {
            String followMaxCount = typeCtrl.optString("task_follow_maxcount");
            Logger.debug(TAG + " followMaxCount Msg:" + followMaxCount);
            List<String> followMaxList = ShareChecker.splitToList(followMaxCount);
            if (followMaxList != null && followMaxList.size() > 0) {
                Map<String, Integer> taskFollowMaxCount = new HashMap<>();
                for (String followMaxEntry : followMaxList) {
                    // putCount returns the map to keep using, so its result replaces the local
                    // reference on every entry.
                    taskFollowMaxCount = ShareChecker.putCount(taskFollowMaxCount, followMaxEntry);
                }
                config.setTaskFollowMaxMap(taskFollowMaxCount);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Walks the "task" array of groups, each with an "ad_pubid" and a nested "tasks" array of task
     * objects. Array entries that are not JSON objects are skipped. A parsed task is kept only if
     * TaskFilter does not hide it and its weight is positive. For example, a task with weight 0 or
     * no weight key is dropped even when the filter would show it.
     */
    private List<TaskInfo> parseTasks(JSONObject appJson, List<TaskInfo> taskList) {
        try {
            JSONArray taskArray = appJson.optJSONArray("task");
            if (taskArray != null && taskArray.length() > 0) {
                // Read once before the loops and passed down, so reward reuse in parseCurBranch
                // compares every new task against the same cached snapshot.
                List<TaskInfo> cacheList = TaskCache.getAllTasks();

                for (int i = 0; i < taskArray.length(); i++) {
                    JSONObject taskObject = taskArray.optJSONObject(i);
                    if (taskObject != null) {

                        // The group's ad_pubid is copied onto every task parsed from that group.
                        String adPubId = taskObject.optString("ad_pubid");
                        JSONArray childJsonArray = taskObject.optJSONArray("tasks");
                        if (childJsonArray != null && childJsonArray.length() > 0) {
                            for (int j = 0; j < childJsonArray.length(); j++) {
                                JSONObject childJson = childJsonArray.optJSONObject(j);
                                if (childJson == null) {
                                    continue;
                                }
                                // parseTask returns the bean it created even when parsing fails
                                // partway, so a partly filled task still goes through the filter
                                // and weight check.
                                TaskInfo taskBean = parseTask(cacheList, childJson);
                                if (taskBean != null) {
                                    taskBean.setAdPubId(adPubId);
                                    TaskFilter filter = TaskFilter.getInstance();
                                    boolean hideTask = filter.shouldHideTask(taskBean);
                                    if (!hideTask && taskBean.getWeight() > 0) {
                                        taskList.add(taskBean);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskList;
    }

    /**
     * Fills a new TaskInfo from one task object. Absent keys become "", 0 or false through the opt
     * getters. An exception stops filling, and the partly filled bean is still returned. Content
     * and targeting are parsed after the scalar fields, so they are missing if an earlier step
     * throws.
     */
    private TaskInfo parseTask(List<TaskInfo> cacheList, JSONObject childJson) {
        TaskInfo taskBean = new TaskInfo();
        if (childJson == null) {
            return taskBean;
        }
        try {
            taskBean.setId(childJson.optString("id"));
            taskBean.setName(childJson.optString("name"));
            taskBean.setVersion(childJson.optInt("version"));
            taskBean.setTaskSaveTime(childJson.optLong("taskSaveTime"));
            taskBean.setTopTask(childJson.optBoolean("isTopTask"));
            taskBean.setPerfectTask(childJson.optBoolean("isPerfectTask"));
            taskBean.setWeight(childJson.optInt("weight"));
            taskBean.setReliveTimes(childJson.optInt("reliveTimes"));
            taskBean.setReliveInterval(childJson.optInt("reliveInterval"));
            taskBean.setHolidaySale(childJson.optBoolean("isHolidaySale"));
            taskBean.setMarketingTime(childJson.optString("marketingTime"));
            taskBean.setExpireTime(childJson.optString("expireTime"));
            taskBean.setShowLocation(childJson.optString("show_location"));
            taskBean.setSetReferrer(childJson.optBoolean("isSetReferrer"));
            taskBean.setReferrer(childJson.optString("referrer"));
            taskBean.setButtonStart(childJson.optBoolean("isButtonStart"));

            // The language key is passed to both content and branch parsing, where
            // TaskJsonUtils.getLangJson uses it to pick the localized JSON.
            String langStr = childJson.optString("lang_str");
            TaskContent content = parseContent(cacheList, taskBean, childJson, langStr);
            taskBean.setTaskContentBean(content);

            TaskTacticsBean tacticsBean = parseTactics(childJson);
            taskBean.setTaskTacticsBean(tacticsBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskBean;
    }

    /**
     * "user_strategy" holds JSON encoded as a string, not a nested object, so it is parsed
     * separately here. If it is empty, or if malformed JSON makes the JSONObject constructor
     * throw, a bean with no fields set is returned.
     */
    private TaskTacticsBean parseTactics(JSONObject childJson) {
        TaskTacticsBean tacticsBean = new TaskTacticsBean();
        try {
            String userStrategy = childJson.optString("user_strategy");
            if (!TextUtils.isEmpty(userStrategy)) {
                JSONObject userJson = new JSONObject(userStrategy);
                String condition = userJson.optString("condition");
                tacticsBean.setCondition(condition);

                String age = userJson.optString("age");
                tacticsBean.setAge(age);

                String sex = userJson.optString("sex");
                tacticsBean.setSex(sex);

                String tags = userJson.optString("tags");
                tacticsBean.setTags(tags);

                String keyword = userJson.optString("keyword");
                tacticsBean.setKey_words(keyword);

                String banTags = userJson.optString("ban_tags");
                tacticsBean.setBan_tags(banTags);

                String existTags = userJson.optString("exist_tags");
                tacticsBean.setExist_tags(existTags);

                String category = userJson.optString("category");
                tacticsBean.setCategory(category);

                String pkgNameIn = userJson.optString("pkgname_in");
                tacticsBean.setPkgname_in(pkgNameIn);

                String pkgOut = userJson.optString("pkgname_out");
                tacticsBean.setPkgname_out(pkgOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tacticsBean;
    }

    /**
     * Builds the task's display content from the localized "task_content" JSON and then parses its
     * branches. If getLangJson returns null, the first optString throws. The catch then returns an
     * empty content object with no branches. Branches are parsed last, so any earlier failure also
     * leaves the task without branches.
     */
    private TaskContent parseContent(List<TaskInfo> cacheList, TaskInfo taskBean, JSONObject childJson, String langStr) {
        TaskContent taskContentBean = new TaskContent();
        try {
            JSONObject localeJson;
            String taskContent = childJson.optString("task_content");
            localeJson = TaskJsonUtils.getLangJson(taskContent, langStr);

            String iconUrl = localeJson.optString("icon");
            taskContentBean.setIcon(iconUrl);
            // Each image URL is read back through its getter and passed to
            // TaskDownManager.clearTemplate right after it is set. The same pattern repeats for
            // every image field below.
            TaskDownManager.getInstance().clearTemplate(taskContentBean.getIcon());

            String iconTips = localeJson.optString("icon_tips");
            taskContentBean.setIcon_tips(iconTips);
            TaskDownManager.getInstance().clearTemplate(taskContentBean.getIcon_tips());

            String promoteImg = localeJson.optString("promote_img");
            taskContentBean.setPromote_img(promoteImg);
            TaskDownManager.getInstance().clearTemplate(taskContentBean.getPromote_img());

            String targetIcon = localeJson.optString("target_icon");
            taskContentBean.setTarget_icon(targetIcon);
            TaskDownManager.getInstance().clearTemplate(taskContentBean.getTarget_icon());

            String title = localeJson.optString("title");
            taskContentBean.setTitle(title);

            String promote = localeJson.optString("promote");
            taskContentBean.setPromote(promote);

            String video = localeJson.optString("promote_video");
            taskContentBean.setPromote_video(video);

            String sDesc = localeJson.optString("sdesc");
            taskContentBean.setSdesc(sDesc);

            String taskType = localeJson.optString("tasktype");
            taskContentBean.setTasktype(taskType);

            String targetFeature = localeJson.optString("target_feature");
            taskContentBean.setTarget_feature(targetFeature);

            String targetPkgName = localeJson.optString("target_pkgname");
            taskContentBean.setTarget_pkgname(targetPkgName);

            String targetId = localeJson.optString("target_id");
            taskContentBean.setTarget_id(targetId);

            String uri = localeJson.optString("uri");
            taskContentBean.setUri(uri);

            String webUrl = localeJson.optString("webUrl");
            taskContentBean.setWebUrl(webUrl);

            String browser = localeJson.optString("browser");
            taskContentBean.setBrowser(browser);

            String appStore = localeJson.optString("appstore");
            taskContentBean.setAppstore(appStore);

            boolean isRunByWebView = localeJson.optBoolean("isRunByWebView");
            taskContentBean.setRunByWebView(isRunByWebView);

            String appStoreUri = localeJson.optString("appstore_uri");
            taskContentBean.setAppstore_uri(appStoreUri);

            String appStoreName = localeJson.optString("appstoreName");
            taskContentBean.setAppstoreName(appStoreName);

            String sdkInterStyle = localeJson.optString("sdk_inter_style");
            taskContentBean.setSdkInterStyle(sdkInterStyle);

            String interPortraitImg = localeJson.optString("sdk_inter_portrait_img");
            taskContentBean.setSdkIntersPortraitImg(interPortraitImg);
            TaskDownManager.getInstance().clearTemplate(taskContentBean.getSdkIntersPortraitImg());

            String interLandscapeImg = localeJson.optString("sdk_inter_landscape_img");
            taskContentBean.setSdkIntersLandscapeImg(interLandscapeImg);
            TaskDownManager.getInstance().clearTemplate(taskContentBean.getSdkIntersLandscapeImg());

            String interPhotosTextImg = localeJson.optString("sdk_inter_square_img");
            taskContentBean.setSdkIntersPhotosTextImg(interPhotosTextImg);
            TaskDownManager.getInstance().clearTemplate(taskContentBean.getSdkIntersPhotosTextImg());

            String nativeStyle = localeJson.optString("sdk_native_style");
            taskContentBean.setSdkNativeStyle(nativeStyle);

            String promoteImgStr = localeJson.optString("sdk_native_promote_img");
            taskContentBean.setSdkNativePromoteImg(promoteImgStr);
            TaskDownManager.getInstance().clearTemplate(taskContentBean.getSdkNativePromoteImg());

            List<TaskListener> branchList = parseBranches(cacheList, taskBean, localeJson, langStr);
            taskContentBean.setTaskBranchBeans(branchList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskContentBean;
    }

    /**
     * 分支任务
     */
    private List<TaskListener> parseBranches(List<TaskInfo> cacheList, TaskInfo taskBean, JSONObject localeJson, String langStr) {
        List<TaskListener> branchList = new ArrayList<>();
        try {
            String todo = localeJson.optString("todo");
            JSONObject todoObj = new JSONObject(todo);
            List<String> keyList = ShareChecker.getJsonKeys(todoObj);
            for (String keyValue : keyList) {
                String taskMsg = todoObj.optString(keyValue);
                JSONObject jsonObj = TaskJsonUtils.getLangJson(taskMsg, langStr);

                // A key whose value has no usable localized JSON is skipped, and the remaining
                // keys are still processed.
                if (jsonObj == null) {
                    continue;
                }

                TaskListener branchBean = new TaskListener();
                // Rewards are resolved before any other field, so the rewards icon passed to
                // clearTemplate on the next line is the final one, whether it came from the cache,
                // the data or an override.
                branchBean = parseBranch(cacheList, branchBean, jsonObj, taskBean.getId());
                TaskDownManager.getInstance().clearTemplate(branchBean.getRewards_icon());

                String detail_guide_img = jsonObj.optString("detail_guide_img");
                branchBean.setDetail_guide_img(detail_guide_img);
                // Detail image strings go to clearTemplates, while the single-URL fields above go
                // to clearTemplate.
                TaskDownManager.getInstance().clearTemplates(detail_guide_img);

                String detail_describe_img = jsonObj.optString("detail_describe_img");
                branchBean.setDetail_describe_img(detail_describe_img);
                TaskDownManager.getInstance().clearTemplates(detail_describe_img);

                long starttime = jsonObj.optLong("startTime");
                branchBean.setStartTime(starttime);

                String action_name = jsonObj.optString("action_name");
                branchBean.setAction_name(action_name);

                String rule = jsonObj.optString("rule");
                branchBean.setRule(rule);

                long experienceTime = jsonObj.optLong("exprienceTime");
                branchBean.setExprienceTime(experienceTime);

                String detail_copy = jsonObj.optString("detail_copy");
                branchBean.setDetail_copy(detail_copy);

                boolean isShowDetail = jsonObj.optBoolean("isShowDetail");
                branchBean.setShowDetail(isShowDetail);

                String detail_describe_title = jsonObj.optString("detail_describe_title");
                branchBean.setDetail_describe_title(detail_describe_title);

                String detail_describe = jsonObj.optString("detail_describe");
                branchBean.setDetail_describe(detail_describe);

                boolean isShowRule = jsonObj.optBoolean("isShowRule");
                branchBean.setShowRule(isShowRule);

                boolean isNativeVer = jsonObj.optBoolean("isVerificationByApp");
                branchBean.setVerificationByApp(isNativeVer);

                String detail_templet = jsonObj.optString("detail_templet");
                branchBean.setDetail_templet(detail_templet);
                // An empty detail_templet sets the download-template flag. A non-empty one leaves
                // the flag at whatever default TaskListener has.
                if (TextUtils.isEmpty(detail_templet)) {
                    branchBean.setDownTemplate(true);
                }
                String verification = jsonObj.optString("verification");
                branchBean.setVerification(verification);

                boolean isWebVer = jsonObj.optBoolean("isVerificationByWeb");
                branchBean.setVerificationByWeb(isWebVer);

                String webUrl = jsonObj.optString("appstore_webUrl");
                branchBean.setAppstore_webUrl(webUrl);

                if ("0".equals(keyValue)) {
                    branchBean.setIndex(TaskListener.BranchIndex.INDEX1);
                    //IndexKey为0不判断开始任务时间
                } else if ("1".equals(keyValue)) {
                    // Branches after the first need a positive startTime to be kept, as the
                    // existing note on the first branch implies.
                    if (branchBean.getStartTime() <= 0) {
                        continue;
                    }
                    branchBean.setIndex(TaskListener.BranchIndex.INDEX2);
                } else if ("2".equals(keyValue)) {
                    if (branchBean.getStartTime() <= 0) {
                        continue;
                    }
                    branchBean.setIndex(TaskListener.BranchIndex.INDEX3);
                }
                branchList.add(branchBean);
            }
        } catch (Exception e) {
            Logger.debug(TAG + " branch task id:" + taskBean.getId());
            e.printStackTrace();
        }
        return branchList;
    }

    /**
     * Picks where a branch's rewards come from. With ConfigDefaults.rewardsOverride set, a
     * non-empty cache goes through parseCurBranch and an empty cache reads the branch JSON
     * directly. Without it, only the default reward name is set, and count, rate and icon are left
     * untouched.
     */
    private TaskListener parseBranch(List<TaskInfo> cacheList, TaskListener branchBean, JSONObject jsonObj, String taskId) {
        if (ConfigDefaults.rewardsOverride) {
            if (cacheList != null && cacheList.size() > 0) {
                return parseCurBranch(cacheList, branchBean, jsonObj, taskId);
            } else {
                return applyBranchRewards(branchBean, jsonObj);
            }
        } else {
            branchBean.setRewards_name(ShareChecker.getDefaultRewardName());
        }
        return branchBean;
    }

    /**
     * Reuses the reward of a cached task that has the same id, so the reward shown does not change
     * when the data is refreshed. isEmpty starts true and is cleared only while the cache is
     * searched. Every miss sets it back to true, so the JSON rewards are applied instead. For
     * example, with id "t1" in the cache, the cached count, rate, icon and name are used and the
     * new JSON rewards are ignored.
     */
    private TaskListener parseCurBranch(List<TaskInfo> cacheList, TaskListener branchBean, JSONObject jsonObj, String taskId) {
        boolean isEmpty = true;
        if (!(cacheList == null || cacheList.size() <= 0)) {
            isEmpty = false;
            //已缓存的任务沿用缓存中的奖励
            List<String> taskList = TaskPoolManager.getInstance().collectTaskIds(cacheList);
            if (taskList != null && taskList.size() > 0 && taskList.contains(taskId)) {
                TaskInfo cacheBean = TaskPoolManager.getInstance().findTaskInList(cacheList, taskId);
                // Confirms that the found bean really carries this id before its branch is used.
                if (cacheBean != null && !TextUtils.isEmpty(taskId) && taskId.equals(cacheBean.getId())) {
                    TaskListener cacheBranch = cacheBean.getCurTaskBranch();
                    int rewardCount = cacheBranch.getRewards_count();
                    String rewardIcon = cacheBranch.getRewards_icon();
                    String rewardName = cacheBranch.getRewards_name();
                    double rate = cacheBranch.getRewards_rate();
                    // The cached count is divided by the cached rate inside applyRewardsFromTask
                    // rather than copied as is.
                    branchBean = applyRewardsFromTask(branchBean, rewardCount, rate, rewardIcon, rewardName);
                } else {
                    isEmpty = true;
                }
            } else {
                isEmpty = true;
            }
        }
        if (isEmpty) {
            //未找到缓存任务，使用数据中的奖励
            branchBean = applyBranchRewards(branchBean, jsonObj);
        }
        return branchBean;
    }

    /**
     * Takes rewards from the branch JSON, letting each ConfigDefaults value win when it is set (a
     * positive number or a non-empty string). The name falls back to the default name whenever the
     * JSON count is not positive, even if an override count was applied. For example, a JSON count
     * of 0 with ConfigDefaults.rewardsCount 10 stores count 10 and the default name.
     */
    private TaskListener applyBranchRewards(TaskListener branchBean, JSONObject jsonObj) {
        int rewards_count = jsonObj.optInt("rewards_count");
        // JSONObject.optDouble returns NaN for an absent key, so without an override rate the
        // branch stores NaN.
        double rewards_rate = jsonObj.optDouble("rewards_rate");
        String rewards_icon = jsonObj.optString("rewards_icon");
        String rewards_name = jsonObj.optString("rewards_name");

        if (ConfigDefaults.rewardsCount > 0) {
            branchBean.setRewards_count(ConfigDefaults.rewardsCount);
        } else {
            branchBean.setRewards_count(rewards_count);
        }

        if (!TextUtils.isEmpty(ConfigDefaults.rewardsIcon)) {
            branchBean.setRewards_icon(ConfigDefaults.rewardsIcon);
        } else {
            branchBean.setRewards_icon(rewards_icon);
        }

        if (ConfigDefaults.rewardsRate > 0) {
            branchBean.setRewards_rate(ConfigDefaults.rewardsRate);
        } else {
            branchBean.setRewards_rate(rewards_rate);
        }

        if (!TextUtils.isEmpty(ConfigDefaults.rewardsName)) {
            branchBean.setRewards_name(ConfigDefaults.rewardsName);
        } else {
            branchBean.setRewards_name(rewards_name);
        }

        if (rewards_count <= 0) {
            branchBean.setRewards_name(TaskJsonUtils.getDefaultName());
        }

        return branchBean;
    }

    /**
     * Applies cached reward values to a new branch. The count is divided by rate and truncated by
     * the int cast. For example, 100 and 2.0 give 50, and 100 and 3.0 give 33. A count that is not
     * positive sets only the default name and leaves count, rate and icon at the new branch's
     * values.
     */
    private TaskListener applyRewardsFromTask(TaskListener branchBean, int rewardCount, double rate, String rewardIcon, String rewardName) {
        if (rewardCount <= 0) {
            branchBean.setRewards_name(TaskJsonUtils.getDefaultName());
        } else {
            branchBean.setRewards_count((int) (rewardCount / rate));
            branchBean.setRewards_name(rewardName);
            branchBean.setRewards_rate(rate);
            branchBean.setRewards_icon(rewardIcon);
        }
        return branchBean;
    }

    /**
     * Failures to start the service are logged and not rethrown, so init carries on to its later
     * steps.
     */
    public void startCheckService(Context context) {
        try {
            context.startService(new Intent(context, TaskCheckService.class));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG + " start TaskCheckService is error: " + e.getMessage());
        }
    }

    /**
     * Stops the install-check service. Any exception is printed and not rethrown.
     */
    public void stopInstallService(Context context) {
        try {
            context.stopService(new Intent(context, TaskCheckAppInstallService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a task for a location as a dialog with dialog type 2. A task saved for the location
     * comes first; otherwise one of the given ad type is used. The rule page is used when the
     * current branch shows rules, and the description page otherwise. Any exception calls release,
     * which forgets all shown ids so later calls can show tasks again.
     */
    public void showTaskByDialog(Activity context, int adTypeInt, String enterTypeKey, String locationType) {
        try {
            String adType = getInstance().getTaskTypeName(adTypeInt);
            // The TaskTypeState fields are updated before the lookup, so they change even when no
            // task is found or shown.
            TaskTypeState.dialogAdTypeId = adTypeInt;
            TaskTypeState.dialogAdType = adType;
            TaskTypeState.dialogLocationType = locationType;
            TaskInfo task = null;
            TaskInfo locationTask = TaskCache.getTaskByLocation(locationType);
            if (locationTask != null) {
                task = locationTask;
            } else {
                task = TaskCache.getTaskByType(adType, locationType);
            }

            if (task == null) {
                Logger.debug(TAG + " task is null ,don't show task!");
                return;
            }

            // A task id already shown since the last release is not shown again, and the method
            // returns silently.
            if (!addShownTask(task.getId())) {
                return;
            }

            boolean isRule = task.getCurTaskBranch().isShowRule();
            Logger.debug(TAG + " showTaskByDialog , enterType:" + enterTypeKey + " locationType:" + locationType + " isRule:" + isRule);

            // The enter type key is converted to a code and stored on the task before it is saved
            // as the dialog task, so the callbacks built in showDialog see the code.
            String enterType = TaskStatistics.toEnterTypeCode(enterTypeKey);
            task.setEnterType(enterType);
            TaskCache.saveDialogTask(task);
            if (isRule) {
                loadDialog(context, task, null, "dialogRule", 2);
            } else {
                loadDialog(context, task, null, "dialogDesc", 2);
            }

        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    /**
     * 根据不同来源类型，展示dialog,禁止重复弹出dialog
     */
    public void showInterstitial(TaskViewListener listener, String from) {
        try {
            TaskInfo task = null;

            TaskInfo taskBean = TaskCache.getTaskByLocation("sdk_inter");
            if (taskBean != null) {
                task = taskBean;
            } else {
                task = getPlaceTask("sdk_inter");
            }

            Activity context = AppContext.activity;

            // This fixed key is turned into the enter-type code stored on the task.
            String taskType = "sdk_interstitial";

            if (task == null || context == null) {
                Logger.debug(TAG + " showTaskInterstitial task is null");
                return;
            }

            String taskId = task.getId();
            // Records the id before the branch check below, so a task with no current branch is
            // also treated as shown until release.
            if (addShownTask(taskId)) {
                Logger.debug(TAG + " showTaskInterstitial task :" + taskId);
            } else {
                return;
            }
            TaskListener branchBean = task.getCurTaskBranch();
            if (branchBean == null) {
                return;
            }
            boolean isRule = branchBean.isShowRule();
            task.setEnterType(TaskStatistics.toEnterTypeCode(taskType));
            // The source page is kept on the task, and isHomeInterstitial later compares it with
            // "home".
            task.setInterstitialPage(from);
            TaskCache.saveDialogTask(task);

            TaskContent contentBean = task.getTaskContentBean();
            String interStyle = contentBean.getSdkInterStyle();
            Logger.debug(TAG + " showTaskInterstitial 1 " + taskId + " interStyle:" + interStyle);
            if (TextUtils.isEmpty(interStyle)) {
                interStyle = "default";
            }
            Logger.debug(TAG + " showTaskInterstitial taskId" + taskId + " interStyle:" + contentBean.getSdkInterStyle() + " showStyle:" + interStyle);
            switch (interStyle) {
                case "photo_text":
                    loadDialog(context, task, listener, "interstitialText", 1);
                    break;
                case "photo":
                    loadDialog(context, task, listener, "interstitialPhotos", 1);
                    break;
                case "default":
                    if (isRule) {
                        loadDialog(context, task, listener, "interstitialVerRule", 2);
                        break;
                    }
                    loadDialog(context, task, listener, "interstitialDesc", 2);
                    break;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android views must be created on the main thread. On the main thread the dialog is shown
     * directly. Otherwise a TaskViewRunnable carrying the same arguments is posted to
     * AppContext.handler.
     */
    public void loadDialog(Activity context, TaskInfo task, TaskViewListener listener, String page, int dialogType) {
        try {
            boolean isMainThread = ShareChecker.isMainThread();
            Logger.debug(TAG + " start load dialog,mainThread:" + isMainThread + " main:" + Thread.currentThread().getName());
            if (isMainThread) {
                showDialog(context, task, listener, page, dialogType);
            } else {
                AppContext.handler.post(new TaskViewRunnable(this, context, task, listener, page, dialogType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the style number to a theme through ShareChecker.getDialogStyle, builds a
     * TaskInterstitialWebView with a click callback tied to the task's enter type, and stores it
     * in the dialog field. The dismiss listener is attached before show, so a user dismissal
     * always passes through TaskDismissListener.
     */
    final void showDialog(Activity context, TaskInfo task, TaskViewListener listener, String page, int style) {
        try {
            int dialogTheme = ShareChecker.getDialogStyle(style);
            TaskPageCallback callback = createDialogCallback(context, task.getEnterType());
            dialog = new TaskInterstitialWebView(context, dialogTheme, task, callback, listener, page);
            setDismissCallback(context, dialog, task);
            showDialogSafely(context, dialog, task, task.getEnterType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDismissCallback(Activity context, Dialog dialog, TaskInfo task) {
        try {
            DialogInterface.OnDismissListener listener = new TaskDismissListener(this, context, task);
            dialog.setOnDismissListener(listener);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only if the activity is not finishing, because Android rejects windows on a
     * finishing activity. The single-task statistic is reported only after show returns. A failure
     * is logged without its stack trace, and no statistic is sent.
     */
    private void showDialogSafely(Activity context, Dialog dialog, TaskInfo task, String enterType) {
        try {
            if (!context.isFinishing()) {
                dialog.show();
                Logger.debug(TAG + " statistical dialog or interstitial show,taskId:" + task.getId());
                TaskStatistics.reportSingleTask(task, enterType);
                Logger.debug(TAG + " showTaskByDialog taskId:" + task.getId() + " enterType:" + enterType);
            }
        } catch (Exception e) {
            Logger.error(TAG + " showTaskDialog error");
        }
    }

    private TaskPageCallback createDialogCallback(Activity context, String enterType) {

        return new TaskDialogClickListener(this, context, enterType);
    }

    /**
     * The dismiss listener is removed before dismiss, so a programmatic close does not run
     * TaskDismissListener. release then forgets all shown ids. If no dialog was ever built,
     * nothing changes and shown ids stay recorded.
     */
    public void closeDialog() {
        try {
            Logger.debug(TAG + " close dialog");
            if (dialog != null) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkVerificationByApp may mark the task as running, but the web activity is opened in
     * either case for a non-null task. A null task does nothing.
     */
    public void openTask(Context context, TaskInfo taskBean, String enterType) {
        if (taskBean != null) {
            boolean isNativeVerTask = checkVerificationByApp(context, taskBean);
            if (isNativeVerTask) {
                Logger.debug(TAG + " isVerificationByApp , so come back!");
            }
            openWebActivity(context, taskBean, enterType);
        }
    }

    /**
     * Starts WebActivity for one task. FLAG_ACTIVITY_NEW_TASK is added because the context may be
     * a non-Activity context. The "bannerRule" extra is added only when isRuleTaskByWeb matches.
     * That check also marks the task for single display.
     */
    private void openWebActivity(Context context, TaskInfo taskBean, String enterType) {
        try {
            TaskListener branchBean = taskBean.getCurTaskBranch();
            boolean isShowDetail = branchBean.isShowDetail();
            Logger.debug(TAG + " Open webActivity by single taskId:" + taskBean.getId());

            Intent intent = new Intent(context, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("singleTask", true);
            intent.putExtra("showDetailTask", isShowDetail);
            intent.putExtra("enterType", enterType);
            intent.putExtra("id", taskBean.getId());
            boolean isWeb = isRuleTaskByWeb(taskBean);
            if (isWeb) {
                intent.putExtra("bannerRule", true);
            }
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the enter type code is "103", the current branch shows rules, and the content
     * is set to run in a WebView. A match also sets singleShow on the task. A missing branch or
     * content throws inside the try and gives false.
     */
    private boolean isRuleTaskByWeb(TaskInfo taskBean) {
        boolean res = false;
        try {
            boolean isBannerRule = "103".equals(taskBean.getEnterType())
                    && taskBean.getCurTaskBranch().isShowRule()
                    && taskBean.getTaskContentBean().isRunByWebView();
            if (isBannerRule) {
                Logger.debug(TAG + " execute rule task by web");
                taskBean.setSingleShow(true);
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * true打开本地应用，1.跳转的APP的目标id与自身的包名一致，2，保存任务进行
     *
     * @param context     上下文
     * @param appTaskBean 当前展示的任务
     */
    private boolean checkVerificationByApp(Context context, TaskInfo appTaskBean) {
        boolean res = false;

        try {
            TaskListener branchBean = appTaskBean.getCurTaskBranch();
            boolean isVerByApp = branchBean.isVerificationByApp();
            if (!isVerByApp) {
                return false;
            }

            TaskInfo.TaskState state = appTaskBean.getTaskState();
            if (TaskInfo.TaskState.RUNNING.equals(state)) {
                return false;
            }

            TaskContent taskContentBean = appTaskBean.getTaskContentBean();
            String targetId = taskContentBean.getTarget_id();
            String pkg = context.getPackageName();
            if (!TextUtils.isEmpty(targetId) && targetId.equals(pkg)) {
                setTaskRunning(appTaskBean);
                res = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Finds the "backgroudimg" entry of the saved task map. If its URL does not contain
     * SdkInfo.icon, ShareChecker.replaceFrom rewrites it from the first underscore with "_" plus
     * the icon, and the map is saved again. The image is then loaded from the path given by
     * ShareChecker.toLocalPath. The method returns once that key has been handled, whatever the
     * outcome.
     */
    public void loadBackgroundImage() {
        String icon = SdkInfo.icon;
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        Map<String, String> taskMap = TaskCache.getTaskMap();
        if (taskMap == null || taskMap.size() <= 0) {
            return;
        }
        Set<String> keys = taskMap.keySet();
        for (String key : keys) {
            if ("backgroudimg".equals(key)) {
                String backImg = taskMap.get(key);
                if (!TextUtils.isEmpty(backImg)) {
                    boolean replaceImg = !backImg.contains(icon);
                    if (replaceImg) {
                        // indexOf gives -1 when the URL has no underscore. That value is passed to
                        // replaceFrom unchanged.
                        int index = backImg.indexOf("_");
                        backImg = ShareChecker.replaceFrom(backImg, "_" + icon, index);
                        taskMap.put(key, backImg);
                        TaskCache.saveTaskMap(taskMap);
                    }
                } else {
                    backImg = "";
                }
                if (!TextUtils.isEmpty(backImg)) {
                    backImg = ShareChecker.toLocalPath(backImg);
                    Logger.debug(TAG + " backImg:" + backImg + " icon:" + SdkInfo.icon);
                    ShareChecker.getInstance().loadImage(backImg);
                }
                return;
            }
        }
    }

    /**
     * Marks the task completed and writes it to the cache before removing it. It then reports
     * completion and sends the reward callback. A null context falls back to AppContext.activity.
     * A failure partway skips the remaining steps.
     */
    public void completeTask(Context context, TaskInfo taskBean) {
        try {
            taskBean.setTaskState(TaskInfo.TaskState.COMPLETED);
            TaskCache.updateTaskObject(taskBean);
            TaskCache.removeTask(taskBean);

            TaskStatistics.reportComplete(taskBean);
            if (context == null) {
                context = AppContext.activity;
            }
            TaskShowMsg.callbackRewards(context, taskBean);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * A task counts as finished when its state is CLOSE or COMPLETED. A null task gives false
     * through the caught exception.
     */
    public boolean isTaskFinished(TaskInfo taskBean) {
        boolean res = false;
        try {
            TaskInfo.TaskState state = taskBean.getTaskState();
            if (TaskInfo.TaskState.CLOSE.equals(state) || TaskInfo.TaskState.COMPLETED.equals(state)) {
                res = true;
                Logger.debug(TAG + " task is " + state);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Writes to the cache only when the state actually changes, so repeated calls on a running
     * task do nothing.
     */
    public void setTaskRunning(TaskInfo taskBean) {
        try {
            TaskInfo.TaskState state = taskBean.getTaskState();
            if (TaskInfo.TaskState.RUNNING.equals(state)) {
                return;
            }
            taskBean.setTaskState(TaskInfo.TaskState.RUNNING);
            TaskCache.updateTaskObject(taskBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void startTaskCheck(Context context, TaskInfo taskBean) {
        try {
            // The start time is stored in whole seconds since the epoch and saved to the cache
            // before TaskCheckService.startCheck is called.
            long startTime = System.currentTimeMillis() / 1000;
            taskBean.setTaskStartTime(startTime);
            TaskCache.updateTaskObject(taskBean);
            TaskCheckService.startCheck(context, taskBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the task or its content is null, because the exception is caught before
     * tasktype is assigned.
     */
    public String getTaskType(TaskInfo task) {
        String tasktype = null;
        try {
            TaskContent taskContentBean = task.getTaskContentBean();
            tasktype = taskContentBean.getTasktype();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return tasktype;
    }

    /**
     * Builds a native task view, or returns null. It returns null when SdkConfig.context is unset,
     * no task is found, the task has no current branch, or the native style is neither empty,
     * "default" nor "photo". The task is saved as the native task with its enter-type code before
     * the style is read. The view is created on AppContext.activity, not SdkConfig.context.
     */
    public View getNativeView() {
        if (SdkConfig.context != null) {
            TaskInfo taskBean = TaskCache.getTaskByLocation("sdk_native");
            if (taskBean == null) {
                taskBean = getPlaceTask("sdk_native");
            }

            if (taskBean != null) {
                TaskListener branchBean = taskBean.getCurTaskBranch();
                if (branchBean == null) {
                    return null;
                }
                boolean isShowRule = branchBean.isShowRule();

                String taskType = "sdk_native";
                taskBean.setEnterType(TaskStatistics.toEnterTypeCode(taskType));
                TaskCache.saveNativeTask(taskBean);

                TaskContent taskContentBean = taskBean.getTaskContentBean();
                String nativeStyle = taskContentBean.getSdkNativeStyle();
                if (TextUtils.isEmpty(nativeStyle)) {
                    nativeStyle = "default";
                }

                switch (nativeStyle) {
                    case "photo":
                        return new TaskNativeWebView(AppContext.activity, taskBean, "nativeHasResource");
                    case "default":
                        if (isShowRule) {
                            Logger.debug(TAG + " show native rule task:" + taskBean.getId());
                            return new TaskNativeWebView(AppContext.activity, taskBean, "nativeRule");
                        } else {
                            Logger.debug(TAG + " show native desc task:" + taskBean.getId());
                            return new TaskNativeWebView(AppContext.activity, taskBean, "nativeDesc");
                        }
                }
            }
        }
        return null;
    }

    /**
     * Builds a banner view for a task found by location or by the placement's configured type.
     * Returns null when SdkConfig.context is unset or no task is found. The banner-rule flag is
     * set and persisted only once, the first time a rule branch is shown as a banner. A
     * NullPointerException, such as a missing current branch, returns null because view is still
     * unset.
     */
    public View getBannerView(int gravityValue, TaskViewListener listener) {
        TaskBannerWebView view = null;
        try {
            if (SdkConfig.context != null) {
                TaskInfo taskBean = TaskCache.getTaskByLocation("sdk_banner");
                if (taskBean == null) {
                    taskBean = getPlaceTask("sdk_banner");
                }
                if (taskBean != null) {
                    boolean isShowBanner = taskBean.isShowBannerRule();
                    boolean isShowRule = taskBean.getCurTaskBranch().isShowRule();
                    if (!isShowBanner && isShowRule) {
                        taskBean.setShowBannerRule(true);
                        TaskCache.updateTaskObject(taskBean);
                    }
                    String taskType = "sdk_banner";
                    taskBean.setEnterType(TaskStatistics.toEnterTypeCode(taskType));
                    // The task is not recorded as the last banner while the last interstitial came
                    // from the "home" page.
                    if (!isHomeInterstitial()) {
                        TaskCache.saveBannerTask(taskBean);
                    }

                    view = new TaskBannerWebView(AppContext.activity, taskBean, gravityValue, listener);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * True only when the last saved interstitial task was shown from the "home" page.
     */
    public boolean isHomeInterstitial() {
        TaskInfo taskBean = TaskCache.getLastInterstitial();
        return (taskBean != null && "home".equals(taskBean.getInterstitialPage()));
    }

    /**
     * Looks up the task type id configured for a placement in the pool control, converts it to a
     * name, and records it in the matching TaskTypeState field. Without control, or for any other
     * placement, it returns "allTask". A null locationType makes the string switch throw, and the
     * catch also returns "allTask".
     */
    public String getTaskTypeByPlace(String locationType) {
        String taskType = "allTask";
        try {
            AdTypeConfig config = TaskPoolManager.getInstance().getTaskControl();
            if (config == null) {
                return taskType;
            }
            switch (locationType) {
                case "sdk_inter":
                    int interstitialTaskType = config.getInterstitialTaskType();
                    taskType = getInstance().getTaskTypeName(interstitialTaskType);
                    TaskTypeState.interstitialTaskType = taskType;
                    break;
                case "sdk_banner":
                    int bannerTaskType = config.getBannerTaskType();
                    taskType = getInstance().getTaskTypeName(bannerTaskType);
                    TaskTypeState.bannerTaskType = taskType;
                    break;
                case "sdk_native":
                    int nativeTaskType = config.getNativeTaskType();
                    taskType = getInstance().getTaskTypeName(nativeTaskType);
                    TaskTypeState.nativeTaskType = taskType;
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskType;
    }

    /**
     * 处理是否有缓存
     */
    public boolean hasTaskData(String locationType) {
        String taskType = getTaskTypeByPlace(locationType);
        int taskTypeId = TaskStatistics.toTaskTypeId(taskType);
        boolean isCached = TaskPoolManager.getInstance().hasTaskData(taskTypeId, taskType, false);
        if (isCached) {
            isCached = TaskPoolManager.getInstance().hasTaskByTypeAndLocation(locationType, taskType);
        }
        Logger.debug(TAG + " hasTaskData taskType:" + taskType + " hasTask:" + isCached);
        return isCached;
    }

    /**
     * Completes a task only when it is running, verifies by app, and has a target id equal to the
     * current activity's package name. Every other case returns after a log line. A task id
     * missing from the pool makes getTaskState throw, and the catch logs it.
     */
    public void finishTask(String taskId, boolean isFinished) {
        Logger.debug(TAG + " finish taskId:" + taskId + " isFinish");
        if (TextUtils.isEmpty(taskId) || !isFinished) {
            Logger.debug(TAG + " taskId is null or isFinish is false");
            return;
        }
        try {
            TaskInfo taskBean = TaskPoolManager.getInstance().findTaskInPool(taskId);
            TaskInfo.TaskState state = taskBean.getTaskState();
            if (!TaskInfo.TaskState.RUNNING.equals(state)) {
                Logger.debug(TAG + " !TaskInfo.TaskSTATE.RUNNING");
                return;
            }

            TaskListener branchBean = taskBean.getCurTaskBranch();
            boolean isVerByApp = branchBean.isVerificationByApp();
            if (!isVerByApp) {
                Logger.debug(TAG + " isVerificationByApp is false");
                return;
            }

            TaskContent taskContentBean = taskBean.getTaskContentBean();
            String targetId = taskContentBean.getTarget_id();
            if (TextUtils.isEmpty(targetId)) {
                Logger.debug(TAG + " targetId is empty");
                return;
            }
            Activity context = AppContext.activity;
            if (context == null) {
                return;
            }
            String pkg = context.getPackageName();
            if (!targetId.equals(pkg)) {
                return;
            }
            getInstance().completeTask(context, taskBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(TAG + " setTaskFinished NullPointerException:");
        }
    }

    /**
     * Replaces the whole saved task map with a new one holding the background image URL, header
     * title and background colour. When SdkInfo.icon and url are both set, the URL is rewritten
     * from its first underscore with "_" plus the icon, in the same way as loadBackgroundImage. An
     * empty title uses TaskJsonUtils.getDefaultTitle, and an empty colour uses "#DC2625".
     */
    public void saveBackground(String headTitle, String backGroundColor, String url) {
        try {
            Map<String, String> map = new HashMap<>();

            String icon = SdkInfo.icon;
            if (!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(url)) {
                int index = url.indexOf("_");
                url = ShareChecker.replaceFrom(url, "_" + icon, index);
            }

            // The map keeps the remote URL. The variable is changed to the local path only after
            // this put, for the image load below.
            map.put("backgroudimg", url);
            if (!TextUtils.isEmpty(url)) {
                url = ShareChecker.toLocalPath(url);
                // The image is loaded only when an icon is set.
                if (!TextUtils.isEmpty(icon)) {
                    ShareChecker.getInstance().loadImage(url);
                }
            }
            if (!TextUtils.isEmpty(headTitle)) {
                map.put("headTitle", headTitle);
            } else {
                map.put("headTitle", TaskJsonUtils.getDefaultTitle());
            }

            if (!TextUtils.isEmpty(backGroundColor)) {
                map.put("backgroudColor", backGroundColor);
            } else {
                map.put("backgroudColor", "#DC2625");
            }
            TaskCache.saveTaskMap(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addRewardTask(String taskId, String reward_name, String reward_icon, int reward_num, float reward_rate) {
        try {

            List<TaskInfo> tasks = TaskCache.getAllTasks();

            // Adds a minimal task with a single INDEX1 branch so that parseCurBranch later finds
            // its reward in the cache. An existing task with the same id is not removed. For
            // example, reward_num 100 with reward_rate 2.0 is read back there as a count of 50.
            TaskInfo task = new TaskInfo();
            TaskContent contentBean = new TaskContent();
            TaskListener taskBranchBean = new TaskListener();
            taskBranchBean.setRewards_icon(reward_icon);
            taskBranchBean.setRewards_rate(reward_rate);
            taskBranchBean.setRewards_count(reward_num);
            taskBranchBean.setRewards_name(reward_name);
            taskBranchBean.setIndex(TaskListener.BranchIndex.INDEX1);
            List<TaskListener> list = new ArrayList<>();
            list.add(taskBranchBean);
            contentBean.setTaskBranchBeans(list);
            task.setId(taskId);
            task.setNowTaskBranch(TaskInfo.BranchType.BRANCH1);
            task.setTaskContentBean(contentBean);
            // TaskCache.getAllTasks may give null, so a new list is used and the reward task is
            // still saved.
            if (tasks == null) {
                tasks = new ArrayList<>();
            }
            tasks.add(task);
            Logger.debug(TAG + " rewards taskId：" + taskId + " rate:" + reward_rate);
            TaskCache.saveTasks(tasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the task list page unless AdLimitChecker reports the limit reached. The list ad type
     * and id are recorded in TaskTypeState, the showing flag is cleared, and the list view is
     * reported before WebActivity starts. No FLAG_ACTIVITY_NEW_TASK is added here, so the context
     * is expected to be an Activity. Any failure is only logged.
     */
    public void showTaskList(Context context, int adTypeInt, String enterType) {
        try {
            Logger.debug(TAG + " showTaskList");
            if (!AdLimitChecker.isLimited(ConfigDefaults.adLimitConfig, null, null)) {
                String adTypeKey = getInstance().getTaskTypeName(adTypeInt);
                Logger.debug(TAG + " showTaskList adType：" + adTypeInt + " " + adTypeKey + " enterType:" + enterType);
                if (!TextUtils.isEmpty(adTypeKey)) {
                    TaskTypeState.listAdType = adTypeKey;
                    TaskTypeState.listAdTypeId = adTypeInt;
                    TaskCache.setShowing(false);

                    TaskStatistics.reportTaskList(AppContext.activity, adTypeKey, enterType);

                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("adTypeKey", adTypeKey);
                    intent.putExtra("id", "taskList");
                    intent.putExtra("enterType", TaskStatistics.toEnterTypeCode(enterType));
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG + " start WebActivity error!" + e.getMessage());
        }
    }

    /**
     * Converts the ad type id to its name and hands it to TaskNotifier. Errors are logged and not
     * rethrown.
     */
    public void pushTask(Context context, int adTypeInt) {
        try {
            String adTypeKey = getInstance().getTaskTypeName(adTypeInt);
            if (!TextUtils.isEmpty(adTypeKey)) {
                TaskNotifier.notifyTask(context, adTypeKey);
            }
        } catch (Exception e) {
            Logger.error(TAG + " pushTask is error:" + e.getMessage());
        }
    }

    /**
     * Must run before the other methods. It keeps the application context and a new CacheHelper.
     * It replaces AppContext.activity only when the given context is an Activity; otherwise it
     * keeps the previous one. lastTaskTime is reset to now when unset or when it lies in the
     * future. For example, a stored time later than the clock becomes the current time. The
     * background image is then loaded, the check service started, the cache loaded and templates
     * downloaded, in that order.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        SdkConfig.context = context.getApplicationContext();
        SdkConfig.cacheHelper = new CacheHelper(context);
        AppContext.activity = context instanceof Activity ? (Activity) context : AppContext.activity;
        try {
            long currentTime = System.currentTimeMillis();
            if (ConfigDefaults.lastTaskTime <= 0) {
                ConfigDefaults.lastTaskTime = currentTime;
            } else {
                if (currentTime - ConfigDefaults.lastTaskTime < 0) {
                    ConfigDefaults.lastTaskTime = currentTime;
                }
            }

            loadBackgroundImage();
            startCheckService(context);
            TaskCache.loadCache();
            TaskDownManager.getInstance().downloadTemplates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a task of the type configured for the placement, from TaskCache. Returns null if the
     * lookup throws.
     */
    public TaskInfo getPlaceTask(String locationType) {

        TaskInfo task = null;
        try {
            String taskType = getInstance().getTaskTypeByPlace(locationType);
            Logger.debug(TAG + " AdPlaceTask: taskType:" + taskType + " locationType:" + locationType);
            task = TaskCache.getTaskByType(taskType, locationType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Clears the shown-id list and drops the dialog reference without dismissing it. Nothing
     * happens when no id has been recorded, and the dialog reference is then kept.
     */
    final void release() {
        if (shownTaskIds != null) {
            shownTaskIds.clear();
            shownTaskIds = null;
            if (dialog != null) {
                dialog = null;
            }
        }
    }

    /**
     * 防止同一任务多次弹出
     */

    private boolean addShownTask(String taskId) {

        if (shownTaskIds == null) {
            shownTaskIds = new ArrayList<>();
            shownTaskIds.add(taskId);
        } else {
            if (shownTaskIds.contains(taskId)) {
                Logger.debug(TAG + " is exist:" + taskId);
                return false;
            }
            shownTaskIds.add(taskId);
        }
        return true;
    }


    /**
     * 判断展示的界面，控制是否展示任务
     */
    public boolean isTaskVisible(String source, String location) {
        boolean res = false;
        try {
            // res becomes true only after the split returns, so an exception during splitting
            // leaves the result false.
            List<String> sourceList = ShareChecker.splitToList(source);
            res = true;
            if (sourceList != null && sourceList.size() > 0) {
                res = (sourceList.contains("all") || sourceList.contains(location));
                if (!res && sourceList.size() == 1 && sourceList.get(0).toLowerCase().equals("null")) {
                    res = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reports a close for the last banner and clears it, but only while the pool still holds that
     * task and it is not closed or completed. Otherwise the last banner stays set.
     */
    public void closeLastBanner() {
        TaskInfo taskBean = TaskCache.getLastBanner();
        if (taskBean != null) {
            TaskInfo bean = TaskPoolManager.getInstance().findTaskInPool(taskBean.getId());
            boolean isFinished = getInstance().isTaskFinished(bean);
            if (bean != null && !isFinished) {
                Logger.debug(TAG + " statistical last banner close:" + taskBean.getId());
                TaskStatistics.reportClose(taskBean);
                TaskCache.setLastBanner(null);
            }
        }
    }

     /**
      * True when TaskCache reports either a native or an interstitial task as showing.
      */
     public boolean isNativeOrInterstitialShowing() {
        boolean isNativeShowing = TaskCache.isNativeShowing();
        boolean isInterstitialShowing = TaskCache.isInterstitialShowing();
        Logger.debug(TAG + " native state:" + isNativeShowing + " interstitial state:" + isInterstitialShowing);
        boolean isShowing = isNativeShowing || isInterstitialShowing;
        Logger.debug(TAG + " isShowNativeInters:" + isShowing);
        return isShowing;
    }

    /**
     * Maps ad type ids 0 to 6 to type names. Any other id, including negative ones, gives
     * "allTask", the same as 0.
     */
    public String getTaskTypeName(int adTypeInt) {
        String adType = "allTask";
        switch (adTypeInt) {
            case 0:
                adType = "allTask";
                break;
            case 1:
                adType = "app";
                break;
            case 2:
                adType = "web";
                break;
            case 3:
                adType = "read";
                break;
            case 4:
                adType = "shop";
                break;
            case 5:
                adType = "share";
                break;
            case 6:
                adType = "follow";
                break;
        }
        return adType;
    }

}
