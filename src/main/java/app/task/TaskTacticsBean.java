/*
 * Holds a task's user strategy as plain strings, each filled by its own setter, and is
 * Serializable so it can be stored along with its task. Only the two package lists can be read
 * back, and TaskTacticsManager reads just those.
 */
package app.task;

import java.io.Serializable;

/**
 * A task's user strategy: to whom it is shown.
 */
public class TaskTacticsBean implements Serializable {

    private String condition;
    private String age;
    private String sex;
    private String tags;
    private String key_words;
    private String ban_tags;
    private String exist_tags;
    private String category;
    /**
     * Package names of apps the user must have, as one string that ShareChecker.splitToList turns
     * into a list; an empty list lets the in-check pass.
     */
    private String pkgname_in;
    /**
     * Package names of apps the user must not have: matchTactics returns false as soon as any one
     * of them is installed.
     */
    private String pkgname_out;

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setKey_words(String key_words) {
        this.key_words = key_words;
    }

    public void setBan_tags(String ban_tags) {
        this.ban_tags = ban_tags;
    }

    public void setExist_tags(String exist_tags) {
        this.exist_tags = exist_tags;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPkgname_in() {
        return pkgname_in;
    }

    public void setPkgname_in(String pkgname_in) {
        this.pkgname_in = pkgname_in;
    }

    public String getPkgname_out() {
        return pkgname_out;
    }

    public void setPkgname_out(String pkgname_out) {
        this.pkgname_out = pkgname_out;
    }
}
