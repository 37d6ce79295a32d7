/*
 * Holds the task settings as a plain serializable bean: the task type used by the interstitial,
 * banner and native places, the caps per key in taskFollowMaxMap, the total and daily task limits,
 * and a delay time. Being Serializable lets CacheHelper store it whole. For that, the map given to
 * setTaskFollowMaxMap has to be serializable too, or storing the object fails and only a log line
 * remains.
 */
package app.task;

import java.util.Map;
import java.io.Serializable;

/**
 * The task control config ("cfg"): the task type of each ad place and the limits.
 */
public class AdTypeConfig implements Serializable {

    /**
     * Fields never set read as 0.
     */
    private int interstitialTaskType;
    private int bannerTaskType;
    private int nativeTaskType;
    private Map<String, Integer> taskFollowMaxMap;
    private int taskMaxCount;
    private int taskMaxDaily;
    private long taskDelayTime;

    public int getInterstitialTaskType() {
        return interstitialTaskType;
    }

    public void setInterstitialTaskType(int interstitialTaskType) {
        this.interstitialTaskType = interstitialTaskType;
    }

    public int getBannerTaskType() {
        return bannerTaskType;
    }

    public void setBannerTaskType(int bannerTaskType) {
        this.bannerTaskType = bannerTaskType;
    }

    public int getNativeTaskType() {
        return nativeTaskType;
    }

    public void setNativeTaskType(int nativeTaskType) {
        this.nativeTaskType = nativeTaskType;
    }

    public Map<String, Integer> getTaskFollowMaxMap() {
        return taskFollowMaxMap;
    }

    public void setTaskFollowMaxMap(Map<String, Integer> taskFollowMaxMap) {
        this.taskFollowMaxMap = taskFollowMaxMap;
    }

    public int getTaskMaxCount() {
        return taskMaxCount;
    }

    public void setTaskMaxCount(int taskMaxCount) {
        this.taskMaxCount = taskMaxCount;
    }

    public int getTaskMaxDaily() {
        return taskMaxDaily;
    }

    public void setTaskMaxDaily(int taskMaxDaily) {
        this.taskMaxDaily = taskMaxDaily;
    }

    public long getTaskDelayTime() {
        return taskDelayTime;
    }

    public void setTaskDelayTime(long taskDelayTime) {
        this.taskDelayTime = taskDelayTime;
    }
}
