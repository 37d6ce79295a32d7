/*
 * Holds one step of a task as plain serializable state: the texts and reward shown on the page,
 * timing values, verification flags and the address of its detail template. TaskInfo finds a
 * branch by its index and copies its texts into the page json. TaskDownManager fetches
 * detail_templet for branches not yet downloaded, and TaskHandler sets downTemplate once the file
 * is written.
 */
package app.task;

import java.io.Serializable;

/**
 * One branch (step) of a task: its page, rule, timing and reward.
 */
public class TaskListener implements Serializable {

    /**
     * Paired with TaskInfo.BranchType by ordinal, INDEX1 with BRANCH1 and so on, so the order and
     * number of constants here must match that enum.
     */
    public enum BranchIndex {INDEX1, INDEX2, INDEX3}

    /**
     * TaskInfo.getTaskJson reads this field, along with action_name, rule, the detail texts,
     * rewards_name and rewards_count, but only when this branch is the current one.
     */
    private String rewards_icon;
    private double rewards_rate;
    /**
     * An int, so the page json always carries a number for it, 0 if never set.
     */
    private int rewards_count;
    private String rewards_name;
    /**
     * A branch with a null index is never returned by TaskInfo.getTaskBranch and is ignored by
     * getLastBranch.
     */
    private BranchIndex index;
    private String detail_guide_img;
    private String detail_describe_img;
    private long startTime;
    private String action_name;
    private String rule;
    private long exprienceTime;
    private String detail_copy;
    private boolean showDetail;
    private String detail_describe_title;
    private String detail_describe;
    private boolean showRule;
    private boolean verificationByApp;
    /**
     * TaskDownManager fetches this address with one GET; when it is null or empty, nothing is
     * fetched for this branch.
     */
    private String detail_templet;
    /**
     * Stays false until TaskHandler gets a 200 response with a non-empty body and writes it to the
     * template path. A failed or empty download leaves it false, so the next downloadTemplates
     * pass requests it again.
     */
    private boolean downTemplate;
    private String verification;
    private boolean verificationByWeb;
    private String appstore_webUrl;

    public String getRewards_icon() {
        return rewards_icon;
    }

    public void setRewards_icon(String rewards_icon) {
        this.rewards_icon = rewards_icon;
    }

    public double getRewards_rate() {
        return rewards_rate;
    }

    public void setRewards_rate(double rewards_rate) {
        this.rewards_rate = rewards_rate;
    }

    public int getRewards_count() {
        return rewards_count;
    }

    public void setRewards_count(int rewards_count) {
        this.rewards_count = rewards_count;
    }

    public String getRewards_name() {
        return rewards_name;
    }

    public void setRewards_name(String rewards_name) {
        this.rewards_name = rewards_name;
    }

    public BranchIndex getIndex() {
        return index;
    }

    public void setIndex(BranchIndex index) {
        this.index = index;
    }

    public void setDetail_guide_img(String detail_guide_img) {
        this.detail_guide_img = detail_guide_img;
    }

    public String getDetail_describe_img() {
        return detail_describe_img;
    }

    public void setDetail_describe_img(String detail_describe_img) {
        this.detail_describe_img = detail_describe_img;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public long getExprienceTime() {
        return exprienceTime;
    }

    public void setExprienceTime(long exprienceTime) {
        this.exprienceTime = exprienceTime;
    }

    public String getDetail_copy() {
        return detail_copy;
    }

    public void setDetail_copy(String detail_copy) {
        this.detail_copy = detail_copy;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public String getDetail_describe_title() {
        return detail_describe_title;
    }

    public void setDetail_describe_title(String detail_describe_title) {
        this.detail_describe_title = detail_describe_title;
    }

    public String getDetail_describe() {
        return detail_describe;
    }

    public void setDetail_describe(String detail_describe) {
        this.detail_describe = detail_describe;
    }

    public boolean isShowRule() {
        return showRule;
    }

    public void setShowRule(boolean showRule) {
        this.showRule = showRule;
    }

    public boolean isVerificationByApp() {
        return verificationByApp;
    }

    public void setVerificationByApp(boolean verificationByApp) {
        this.verificationByApp = verificationByApp;
    }

    public String getDetail_templet() {
        return detail_templet;
    }

    public void setDetail_templet(String detail_templet) {
        this.detail_templet = detail_templet;
    }

    public boolean isDownTemplate() {
        return downTemplate;
    }

    /**
     * TaskHandler calls this with true and then saves the whole task through
     * TaskCache.updateTaskObject, so the flag persists.
     */
    public void setDownTemplate(boolean downTemplate) {
        this.downTemplate = downTemplate;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public void setVerificationByWeb(boolean verificationByWeb) {
        this.verificationByWeb = verificationByWeb;
    }

    public String getAppstore_webUrl() {
        return appstore_webUrl;
    }

    public void setAppstore_webUrl(String appstore_webUrl) {
        this.appstore_webUrl = appstore_webUrl;
    }
}
