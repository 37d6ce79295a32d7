/*
 * Holds a task's display texts, image and target fields, and its list of branches as plain get/set
 * state, with no checks. TaskInfo looks up branches in the list by index and copies title, icon,
 * sdesc, promote and tasktype into its page json. TaskDownManager walks the list to fetch branch
 * templates, and the notification helper reads title and sdesc. The class is Serializable, so
 * every field, the branch list included, travels with a stored TaskInfo.
 */
package app.task;

import java.util.List;
import java.io.Serializable;

/**
 * What a task shows and where it leads, in the user's language, with its branches.
 */
public class TaskContent implements Serializable {

    /**
     * Copied into TaskInfo.getTaskJson under "icon"; a null value leaves the key out, because
     * org.json's put with a null value removes the name.
     */
    private String icon;
    private String icon_tips;
    private String promote_img;
    private String target_icon;
    /**
     * Used as the notification's title and as "title" in the page json.
     */
    private String title;
    /**
     * Goes into the page json as "promote".
     */
    private String promote;
    private String promote_video;
    /**
     * Used as the notification's text and as "sdesc" in the page json.
     */
    private String sdesc;
    /**
     * Goes into the page json as "tasktype".
     */
    private String tasktype;
    private String target_feature;
    private String target_pkgname;
    private String target_id;
    private String uri;
    private String webUrl;
    private String browser;
    private String appstore;
    /**
     * A primitive, so it reads false until set.
     */
    private boolean runByWebView;
    private String appstore_uri;
    private String appstoreName;
    private String sdkInterStyle;
    private String sdkIntersPortraitImg;
    private String sdkIntersLandscapeImg;
    private String sdkIntersPhotosTextImg;
    private String sdkNativeStyle;
    private String sdkNativePromoteImg;
    /**
     * The task's branches. TaskInfo matches them by their BranchIndex and skips null entries; when
     * two share an index, the first in list order wins. A null list means the task has no
     * branches: lookups return null and getLastBranch falls back to BRANCH1.
     */
    private List<TaskListener> taskBranchBeans;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_tips() {
        return icon_tips;
    }

    public void setIcon_tips(String icon_tips) {
        this.icon_tips = icon_tips;
    }

    public String getPromote_img() {
        return promote_img;
    }

    public void setPromote_img(String promote_img) {
        this.promote_img = promote_img;
    }

    public String getTarget_icon() {
        return target_icon;
    }

    public void setTarget_icon(String target_icon) {
        this.target_icon = target_icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPromote() {
        return promote;
    }

    public void setPromote(String promote) {
        this.promote = promote;
    }

    public void setPromote_video(String promote_video) {
        this.promote_video = promote_video;
    }

    public String getSdesc() {
        return sdesc;
    }

    public void setSdesc(String sdesc) {
        this.sdesc = sdesc;
    }

    public String getTasktype() {
        return tasktype;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }

    public String getTarget_feature() {
        return target_feature;
    }

    public void setTarget_feature(String target_feature) {
        this.target_feature = target_feature;
    }

    public String getTarget_pkgname() {
        return target_pkgname;
    }

    public void setTarget_pkgname(String target_pkgname) {
        this.target_pkgname = target_pkgname;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getAppstore() {
        return appstore;
    }

    public void setAppstore(String appstore) {
        this.appstore = appstore;
    }

    public boolean isRunByWebView() {
        return runByWebView;
    }

    public void setRunByWebView(boolean runByWebView) {
        this.runByWebView = runByWebView;
    }

    public String getAppstore_uri() {
        return appstore_uri;
    }

    public void setAppstore_uri(String appstore_uri) {
        this.appstore_uri = appstore_uri;
    }

    public void setAppstoreName(String appstoreName) {
        this.appstoreName = appstoreName;
    }

    public String getSdkInterStyle() {
        return sdkInterStyle;
    }

    public void setSdkInterStyle(String sdkInterStyle) {
        this.sdkInterStyle = sdkInterStyle;
    }

    public String getSdkIntersPortraitImg() {
        return sdkIntersPortraitImg;
    }

    public void setSdkIntersPortraitImg(String sdkIntersPortraitImg) {
        this.sdkIntersPortraitImg = sdkIntersPortraitImg;
    }

    public String getSdkIntersLandscapeImg() {
        return sdkIntersLandscapeImg;
    }

    public void setSdkIntersLandscapeImg(String sdkIntersLandscapeImg) {
        this.sdkIntersLandscapeImg = sdkIntersLandscapeImg;
    }

    public String getSdkIntersPhotosTextImg() {
        return sdkIntersPhotosTextImg;
    }

    public void setSdkIntersPhotosTextImg(String sdkIntersPhotosTextImg) {
        this.sdkIntersPhotosTextImg = sdkIntersPhotosTextImg;
    }

    public String getSdkNativeStyle() {
        return sdkNativeStyle;
    }

    public void setSdkNativeStyle(String sdkNativeStyle) {
        this.sdkNativeStyle = sdkNativeStyle;
    }

    public String getSdkNativePromoteImg() {
        return sdkNativePromoteImg;
    }

    public void setSdkNativePromoteImg(String sdkNativePromoteImg) {
        this.sdkNativePromoteImg = sdkNativePromoteImg;
    }

    /**
     * Returns the stored list itself, so a branch changed through it changes this content.
     * TaskHandler does this when it marks a template downloaded.
     */
    public List<TaskListener> getTaskBranchBeans() {
        return taskBranchBeans;
    }

    /**
     * Keeps the given list by reference, not a copy, so later changes to that list show up here.
     */
    public void setTaskBranchBeans(List<TaskListener> taskBranchBeans) {
        this.taskBranchBeans = taskBranchBeans;
    }
}
