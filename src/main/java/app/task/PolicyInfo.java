/*
 * Plain data holder for a policy prompt's title, body text and the labels of its two buttons.
 */
package app.task;

public class PolicyInfo {

    public String title;
    public String content;
    public String confirmText;
    public String cancelText;

}
