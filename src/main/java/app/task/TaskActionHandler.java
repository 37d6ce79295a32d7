/*
 * Starts a task the user has tapped. handleTask checks its input, skips tasks that are finished,
 * and marks the task active and running. It then reports the start and sends the task to a handler
 * chosen by its type string. Each handler builds a new TaskActionManager and tries a fixed chain
 * of openers in order. It stops at the first one that returns true and otherwise opens the task in
 * the browser, which is also the fallback when an opener throws. Share tasks go to TaskShareHelper
 * and have no browser fallback.
 */
package app.task;

import com.magic.lib.task.ui.WebActivity;

/**
 * @Desc 针对点击后的任务分类进行处理
 */

public class TaskActionHandler{


    private final String tag = "TaskAction";

    public void handleTask(WebActivity webActivity, TaskInfo task) {
        // A null activity or task is logged and ignored; a null task content returns without any
        // log.
        if (webActivity == null || task == null){
            Logger.debug(tag + " context || task is null");
            return;
        }

        TaskContent taskBean = task.getTaskContentBean();
        if (taskBean == null){
            return;
        }
        // Finished or closed tasks are never started again, so repeated taps on them do nothing.
        if (TaskManager.getInstance().isTaskFinished(task)){
            Logger.debug(tag  + " is complete or close task");
            return;
        }

        String taskType = taskBean.getTasktype();
        // The active flag, running state and start report are all set before dispatch, so a task
        // of unknown type is still marked running even though no handler opens it.
        TaskCache.setTaskActive(true);

        TaskManager.getInstance().setTaskRunning(task);
        TaskStatistics.reportStart(webActivity, task);

        dispatchByType(webActivity, task, taskType);
    }

    private void dispatchByType(WebActivity context, TaskInfo task, String taskType) {
        // Type strings are matched exactly and are case-sensitive; any other value falls to the
        // default branch and nothing is opened.
        switch (taskType){
            case "share":
                handleShareTask(context, task);
                break;
            case "app":
                handleAppTask(context, task);
                break;
            case "web":
                handleWebTask(context, task);
                break;
            case "follow":
                handleFollowTask(context, task);
                break;
            case "shop":
                handleShopTask(context, task);
                break;

            case "read":
                handleReadTask(context, task);
                break;

            default:
                break;
        }
    }

    private void handleFollowTask(WebActivity context, TaskInfo task) {
        TaskContent taskBean = task.getTaskContentBean();
        TaskActionManager actionManager = new TaskActionManager();
        try {
            // The order sets the priority: the three channel-specific openers first, then the
            // generic target app, and the browser only when all of them return false.
            if (actionManager.openFacebook(context, task)){
                return;
            }
            if (actionManager.openWeChat(context, task)){
                return;
            }
            if (actionManager.openYoutube(context, task)){
                return;
            }

            if (actionManager.openTargetApp(context, task)){
                return;
            }
            Logger.debug(tag + " Open follow task type target by browser");

            actionManager.openBrowser(context, task, taskBean);

        }catch (Exception e){
            e.printStackTrace();

            // An exception from any opener in the chain skips the rest of the chain and goes
            // straight to the browser.
            actionManager.openBrowser(context, task, taskBean);

        }

    }
    private void handleAppTask(WebActivity context, TaskInfo task) {
        TaskContent taskBean = task.getTaskContentBean();
        TaskActionManager actionManager = new TaskActionManager();
        try{
            //判断设备中是否已经安装目标应用，打开目标应用
            if (actionManager.openByApplication(context, task)){
                return;
            }
            //促使安装，跳转到应用市场打开目标应用
            boolean openResult = actionManager.openByAppStore(context, task, actionManager);
            if (openResult){
                return;
            }
            //应用市场都没有，跳转到备用下载地址
            openResult = actionManager.openBySpareAppStore(context, task);
            if (openResult){
                return;
            }

            Logger.debug(tag + " Open app task type by browser");
            //跳转到浏览器
            actionManager.openBrowser(context, task, taskBean);


        }catch (Exception e){
            e.printStackTrace();

            actionManager.openBrowser(context, task, taskBean);

        }

    }
    private void handleReadTask(WebActivity context, TaskInfo task) {
        TaskContent taskBean = task.getTaskContentBean();
        TaskActionManager actionManager = new TaskActionManager();
        try{
            // Read tasks have one dedicated opener; if it returns false or throws, the browser is
            // used.
            if (actionManager.openReadTask(context, task)){
                return;
            }

            Logger.debug(tag + " Open read task type by browser");
            actionManager.openBrowser(context,task, taskBean);

        }catch (Exception e){
            e.printStackTrace();
            actionManager.openBrowser(context,task, taskBean);
        }

    }
    private void handleShopTask(WebActivity context, TaskInfo task) {
        TaskContent taskBean = task.getTaskContentBean();
        TaskActionManager actionManager = new TaskActionManager();
        try{
            // A shop task tries the dedicated shop opener, then the in-app WebView, and only then
            // the external browser.
            if (actionManager.openShop(context, task)){
                return;
            }

            if (actionManager.openByWebView(context, task)){
                return;
            }
            Logger.debug(tag + " Open shop task type by browser");

            actionManager.openBrowser(context, task, taskBean);

        }catch (Exception e){
            e.printStackTrace();
            actionManager.openBrowser(context, task, taskBean);
        }

    }
    private void handleWebTask(WebActivity context, TaskInfo task) {
        TaskContent taskBean = task.getTaskContentBean();
        TaskActionManager actionManager = new TaskActionManager();
        try{
            // Web tasks first try the in-app WebView and fall back to the external browser.
            if (actionManager.openByWebView(context, task)){
                return;
            }
            Logger.debug(tag + " Open web task type by browser");
            actionManager.openBrowser(context, task, taskBean);
        }catch (Exception e){
            e.printStackTrace();
            actionManager.openBrowser(context, task, taskBean);
        }



    }
    private void handleShareTask(WebActivity context, TaskInfo task) {
        // Share failures are only printed; unlike the other types, there is no browser fallback.
        try {
            Logger.debug(tag + " Open share task type");
            TaskShareHelper shareHelper = new TaskShareHelper();
            shareHelper.share(context, task);

        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
