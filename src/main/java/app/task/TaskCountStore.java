/*
 * Serializable holder for a name and four maps of per-key counts, kept apart for shows, clicks,
 * installs and rewards. Getters and setters pass the map references through unchanged, so a caller
 * that changes a returned map changes the stored one. Each map stays null until its setter is
 * called.
 */
package app.task;

import java.util.Map;

public class TaskCountStore implements java.io.Serializable {
    private String name;
    private Map<String, Integer> showCounts;
    private Map<String, Integer> clickCounts;
    private Map<String, Integer> installCounts;
    private Map<String, Integer> rewardCounts;

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Integer> getClickCounts() {
        return clickCounts;
    }

    public void setClickCounts(Map<String, Integer> clickCounts) {
        this.clickCounts = clickCounts;
    }

    public Map<String, Integer> getShowCounts() {
        return showCounts;
    }

    public void setShowCounts(Map<String, Integer> showCounts) {
        this.showCounts = showCounts;
    }

    public Map<String, Integer> getInstallCounts() {
        return installCounts;
    }

    public void setInstallCounts(Map<String, Integer> installCounts) {
        this.installCounts = installCounts;
    }

    public Map<String, Integer> getRewardCounts() {
        return rewardCounts;
    }

    public void setRewardCounts(Map<String, Integer> rewardCounts) {
        this.rewardCounts = rewardCounts;
    }
}
