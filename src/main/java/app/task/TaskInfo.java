/*
 * Models one task: its identifiers, scheduling and display settings, progress state, and the
 * content that owns its branches. The current step is tracked as a BranchType and turned into a
 * TaskListener.BranchIndex by ordinal. That lets getCurTaskBranch and getTaskBranch find the step
 * the user is on, and getLastBranch find the highest step defined. getTaskJson flattens the
 * content and the current branch into the object the template page reads. The class is
 * Serializable, and TaskCache.updateTaskObject stores it whole after a branch changes.
 */
package app.task;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task of the wall: its data, its branches (in the content) and where the user stands in it.
 * A new task starts INACTIVITY on BRANCH1.
 */
public class TaskInfo implements Serializable {

    /**
     * getTaskJson sends the constant's name(), such as "INACTIVITY", so renaming a constant
     * changes what the page receives.
     */
    public enum TaskState {ACTIVITY, INACTIVITY, RUNNING, CLOSE, COMPLETED}

    /**
     * Matched to TaskListener.BranchIndex by ordinal in both directions: BRANCH2 maps to INDEX2
     * and back. Both enums must keep the same order and length, or values()[ordinal] picks a wrong
     * entry or throws ArrayIndexOutOfBoundsException.
     */
    public enum BranchType {BRANCH1, BRANCH2, BRANCH3}

    private String id;
    private String name;
    private int version;
    private long taskSaveTime;
    private boolean topTask;
    private boolean perfectTask;
    private int weight;
    private int reliveTimes;
    private int reliveInterval;
    private boolean holidaySale;
    private String marketingTime;
    private String expireTime;
    private String showLocation;
    private boolean setReferrer;
    private String referrer;
    private boolean buttonStart;
    private String adPubId;
    private String enterType;
    private String interstitialPage;
    private boolean showBannerRule;
    private boolean singleShow;
    private int reLiveCount;
    private long taskCloseTime;
    private long taskStartTime;
    private TaskState taskState = TaskState.INACTIVITY;
    private BranchType nowTaskBranch = BranchType.BRANCH1;
    /**
     * Null until set; every branch lookup and getTaskJson check it before use.
     */
    private TaskContent taskContentBean;
    private TaskTacticsBean taskTacticsBean;

    /**
     * The branch whose index matches the current branch type.
     */
    public TaskListener getCurTaskBranch() {
        // With nowTaskBranch BRANCH2, ordinal 1 selects INDEX2, and the branch whose index is
        // INDEX2 is returned, or null if the content has none.
        return getTaskBranch(TaskListener.BranchIndex.values()[nowTaskBranch.ordinal()]);
    }

    public TaskListener getTaskBranch(TaskListener.BranchIndex index) {
        if (taskContentBean == null || taskContentBean.getTaskBranchBeans() == null) {
            return null;
        }
        // Linear scan in list order: the first non-null branch with an equal index wins, and a
        // branch whose index is null never matches.
        for (TaskListener branch : taskContentBean.getTaskBranchBeans()) {
            if (branch != null && index == branch.getIndex()) {
                return branch;
            }
        }
        return null;
    }

    /**
     * The branch type of the task's last branch; BRANCH1 when it has none.
     */
    public BranchType getLastBranch() {
        // Starts at BRANCH1, so a task with no content, no branches or only null indexes reports
        // BRANCH1.
        BranchType last = BranchType.BRANCH1;
        if (taskContentBean != null && taskContentBean.getTaskBranchBeans() != null) {
            for (TaskListener branch : taskContentBean.getTaskBranchBeans()) {
                // Keeps the highest ordinal seen, whatever the list order. Branches indexed INDEX3
                // and INDEX1 give BRANCH3 even though INDEX2 is absent.
                if (branch != null && branch.getIndex() != null && branch.getIndex().ordinal() > last.ordinal()) {
                    last = BranchType.values()[branch.getIndex().ordinal()];
                }
            }
        }
        return last;
    }

    /**
     * The task as the template page renders it: the content and the current branch's fields.
     */
    public JSONObject getTaskJson() {
        // Null values do not appear, because org.json's put drops a name whose value is null. The
        // page must therefore cope with missing keys such as "title" when the content or a field
        // is absent.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("ad_pubid", adPubId);
            json.put("state", taskState.name());
            TaskContent content = taskContentBean;
            if (content != null) {
                json.put("title", content.getTitle());
                json.put("icon", content.getIcon());
                json.put("sdesc", content.getSdesc());
                json.put("promote", content.getPromote());
                json.put("tasktype", content.getTasktype());
            }
            // Only the current branch is sent. With no matching branch, the action, rule, detail
            // and reward keys are all left out; rewards_count is an int, so when present it is
            // always a number, 0 if never set.
            TaskListener branch = getCurTaskBranch();
            if (branch != null) {
                json.put("action_name", branch.getAction_name());
                json.put("rule", branch.getRule());
                json.put("detail_describe_title", branch.getDetail_describe_title());
                json.put("detail_describe", branch.getDetail_describe());
                json.put("detail_copy", branch.getDetail_copy());
                json.put("rewards_name", branch.getRewards_name());
                json.put("rewards_count", branch.getRewards_count());
                json.put("rewards_icon", branch.getRewards_icon());
            }
        } catch (JSONException e) {
            // A put failure is only logged, and the object is returned with whatever keys were
            // added before it.
            Logger.error(e);
        }
        return json;
    }

    /**
     * The local path of a share image; empty for an empty url.
     */
    public String getShareImgUrl(String url) {
        // Null and empty both give an empty string. Any other url goes through
        // ShareChecker.toLocalPath, the same mapping whose file TaskDownManager.clearTemplate
        // deletes.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return ShareChecker.toLocalPath(url);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTaskSaveTime() {
        return taskSaveTime;
    }

    public void setTaskSaveTime(long taskSaveTime) {
        this.taskSaveTime = taskSaveTime;
    }

    public boolean isTopTask() {
        return topTask;
    }

    public void setTopTask(boolean topTask) {
        this.topTask = topTask;
    }

    public void setPerfectTask(boolean perfectTask) {
        this.perfectTask = perfectTask;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 until set.
     */
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getReliveTimes() {
        return reliveTimes;
    }

    public void setReliveTimes(int reliveTimes) {
        this.reliveTimes = reliveTimes;
    }

    public int getReliveInterval() {
        return reliveInterval;
    }

    public void setReliveInterval(int reliveInterval) {
        this.reliveInterval = reliveInterval;
    }

    public void setHolidaySale(boolean holidaySale) {
        this.holidaySale = holidaySale;
    }

    public void setMarketingTime(String marketingTime) {
        this.marketingTime = marketingTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public void setSetReferrer(boolean setReferrer) {
        this.setReferrer = setReferrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setButtonStart(boolean buttonStart) {
        this.buttonStart = buttonStart;
    }

    public String getAdPubId() {
        return adPubId;
    }

    public void setAdPubId(String adPubId) {
        this.adPubId = adPubId;
    }

    public String getEnterType() {
        return enterType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public String getInterstitialPage() {
        return interstitialPage;
    }

    public void setInterstitialPage(String interstitialPage) {
        this.interstitialPage = interstitialPage;
    }

    public boolean isShowBannerRule() {
        return showBannerRule;
    }

    public void setShowBannerRule(boolean showBannerRule) {
        this.showBannerRule = showBannerRule;
    }

    public void setSingleShow(boolean singleShow) {
        this.singleShow = singleShow;
    }

    public int getReLiveCount() {
        return reLiveCount;
    }

    public void setReLiveCount(int reLiveCount) {
        this.reLiveCount = reLiveCount;
    }

    public long getTaskCloseTime() {
        return taskCloseTime;
    }

    public void setTaskCloseTime(long taskCloseTime) {
        this.taskCloseTime = taskCloseTime;
    }

    public long getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(long taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(TaskState taskState) {
        this.taskState = taskState;
    }

    public BranchType getNowTaskBranch() {
        return nowTaskBranch;
    }

    public void setNowTaskBranch(BranchType nowTaskBranch) {
        this.nowTaskBranch = nowTaskBranch;
    }

    public TaskContent getTaskContentBean() {
        return taskContentBean;
    }

    public void setTaskContentBean(TaskContent taskContentBean) {
        this.taskContentBean = taskContentBean;
    }

    public TaskTacticsBean getTaskTacticsBean() {
        return taskTacticsBean;
    }

    public void setTaskTacticsBean(TaskTacticsBean taskTacticsBean) {
        this.taskTacticsBean = taskTacticsBean;
    }
}
