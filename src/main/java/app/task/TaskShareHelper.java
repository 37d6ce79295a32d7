/*
 * Shares a task's copy text and images. When the target feature is "wechat" and the target package
 * is installed, it starts a fixed timeline-share component with several images. Otherwise it opens
 * a chooser with ACTION_SEND, and if that fails it retries once with a file URI. After each launch
 * checkShareResult either completes the task at once, based on OS version and installation, or
 * starts a ShareCheckTask thread. The thread state is kept in static fields shared by all
 * instances. startShareCheck and stopCheck reset or end that state.
 */
package app.task;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.magic.lib.task.service.TaskCheckService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 分享任务
 */

public class TaskShareHelper {

    String tag = "TaskShare";

    public void share(Activity context, TaskInfo task) {
        try {
            // The branch and content are assumed non-null; if either is null, the outer catch logs
            // the error and nothing is shared.
            TaskListener branch = task.getCurTaskBranch();
            TaskContent taskBean = task.getTaskContentBean();
            String content = branch.getDetail_copy();
            String targetFeature = taskBean.getTarget_feature();
            String pkgName = taskBean.getTarget_pkgname();

            boolean appInstalled = ShareChecker.isAppInstalled(context, pkgName);
            if (!appInstalled) {
                // An uninstalled package is cleared to null, so later intents are not tied to a
                // package and the installation checks below see null.
                pkgName = null;
            }

            List<String> imgUrls = ShareChecker
                    .splitToList(branch.getDetail_describe_img());
            String url = "";
            // Only the first image URL is used on the chooser path, and an empty string is passed
            // when the task has none; getShareImgUrl turns it into the path to share.
            if (imgUrls != null && imgUrls.size() > 0) {
                url = imgUrls.get(0);
            }
            String imageUrl = task.getShareImgUrl(url);
            Logger.debug(tag + " share imgPath:" + imageUrl + " share target pkgName：" + pkgName);
            if ("wechat".equals(targetFeature) && ShareChecker.isAppInstalled(context, pkgName)) {
                List<File> files = null;
                if (imgUrls != null && imgUrls.size() > 0) {
                    files = new ArrayList<>();
                    // Every image URL is turned into a file path, and empty paths are skipped; the
                    // file list stays null when the task has no image URLs.
                    for (String imgUrl : imgUrls) {
                        String imgPath = task.getShareImgUrl(imgUrl);
                        if (!TextUtils.isEmpty(imgPath)) {
                            files.add(new File(imgPath));
                        }
                    }
                }
                shareToWechat(context, task, pkgName, content, files);
            } else {
                shareByIntent(context, task, content, pkgName, imageUrl);
            }
        } catch (Exception e) {
            Logger.error(tag + " share err:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void shareByIntent(Activity context, TaskInfo task, String content, String pkgName, String imgPath) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(content)) {
            intent.setType("text/plain"); // 纯文本
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        try {
            if (!TextUtils.isEmpty(imgPath)) {
                File f = new File(imgPath);
                if (f.exists()) {
                    // The file is added to the MediaStore image collection and the returned
                    // content URI is shared; any failure here, including a null result, ends in
                    // the catch and runs shareFallback.
                    String imageUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), imgPath,
                            f.getName(), "");
                    intent.setType("image/*");
                    Uri uri = Uri.parse(imageUrl);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
            // NEW_TASK lets the chooser start from the given context as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The share is tied to the target package only when it is installed; otherwise the
            // chooser lists every matching app.
            if (!TextUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
            }
            context.startActivity(Intent.createChooser(intent, "分享到"));
            // 验证分享结果
            checkShareResult(context, task, pkgName);

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback sends the same share again with a plain file URI instead of the
            // MediaStore copy.
            shareFallback(context, task, content, pkgName, imgPath);
            Logger.error(tag + " share task is error: " + e.getMessage());
        }
    }

    private void shareToWechat(Activity context, TaskInfo task, String pkgName, String content, List<File> files) {
        try {
            Intent mIntent = new Intent();
            // The fixed component and package send the share straight to one screen; multiple
            // images set ACTION_SEND_MULTIPLE, and with no files no action is set.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            mIntent.setComponent(comp);
            mIntent.setPackage("com.tencent.mm");
            if (files != null && files.size() > 0) {
                mIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                mIntent.setType("image/*");
                ArrayList<Uri> uris = new ArrayList<>();
                for (File f : files) {
                    uris.add(Uri.fromFile(f));
                }
                mIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            }
            if (!TextUtils.isEmpty(content)) {
                // The copy text travels in the "Kdescription" extra, not EXTRA_TEXT.
                mIntent.putExtra("Kdescription", content);
            }
            context.startActivity(mIntent);
            // 开始验证分享结果
            checkShareResult(context, task, pkgName);
        } catch (Exception e) {
            Logger.error(tag + " share task is error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @description 分享失败时的备用方案（直接使用文件Uri）
     */
    @SuppressWarnings("deprecation")
    private void shareFallback(Activity context, TaskInfo task, String content, String pkgName, String imgPath) {
        // Builds the same intent as shareByIntent but with Uri.fromFile; if this also fails, the
        // error is only logged and the result check is skipped.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(content)) {
            intent.setType("text/plain"); // 纯文本
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        try {
            if (!TextUtils.isEmpty(imgPath)) {
                File f = new File(imgPath);
                if (f.exists()) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
            }
            context.startActivity(Intent.createChooser(intent, "分享到"));

            // 开始验证分享结果
            checkShareResult(context, task, pkgName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag + " share task is error: " + e.getMessage());
        }
    }


    /**
     * These static fields are shared by every TaskShareHelper, so only one check thread is tracked
     * at a time; stopCheck pushes checkCount above stopThreshold.
     */
    static int checkCount = 0;
    static int stopThreshold = 12;
    public static int maxCheckCount = 10;
    static Thread checkThread = null;

    /**
     * @description 验证分享结果
     */
    public void checkShareResult(final Activity context, final TaskInfo taskPacket, final String pkgName) {
        // Decides between completing the task at once and starting a check thread.
        try {
            // API levels above 23 always complete at once. Levels 21 to 23 complete at once when
            // the target is not installed, and so do levels below 21. So a thread starts only on
            // API 23 or lower with the target installed. For example, API 26 completes at once,
            // and API 22 with the target installed starts a thread.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Logger.debug(tag + " share version > 23");
                ShareChecker.completeTask(taskPacket);
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !ShareChecker.isAppInstalled(context, pkgName)) {
                Logger.debug(tag + " share version >= 21");
                ShareChecker.completeTask(taskPacket);
                return;
            } else if (!ShareChecker.isAppInstalled(context, pkgName)) {
                Logger.debug(tag + " share version < 21, not install target app");
                ShareChecker.completeTask(taskPacket);
                return;
            }

            // The old thread reference is dropped and the counter reset, but that thread is not
            // interrupted; the new thread starts counting from 0.
            if (checkThread != null) {
                checkThread = null;
                checkCount = 0;
            }
            checkThread = new Thread(new ShareCheckTask(this, context, pkgName, taskPacket));
            checkThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the share into a timed check. It resets the branch's experience time, records the
     * start time in epoch seconds and saves the task. It then starts TaskCheckService and reports
     * that the target was opened. Last, it clears the thread reference and counter so a later
     * share can start a fresh check.
     */
    public static void startShareCheck(final Activity context, final TaskInfo taskPacket) {
        try {
            TaskListener branch = taskPacket.getCurTaskBranch();
            branch.setExprienceTime(0);
            taskPacket.setTaskStartTime(System.currentTimeMillis() / 1000);
            TaskCache.updateTaskObject(taskPacket);
            TaskCheckService.startCheck(context, taskPacket);
            TaskStatistics.reportOpenTarget(taskPacket);
            checkThread = null;
            checkCount = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for 5 seconds; an interruption is printed and swallowed, so the
     * method returns early without passing it on.
     */
    final void sleepBeforeCheck() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends a running check only by raising the shared counter to stopThreshold + 1, which is 13;
     * it does nothing when no thread is tracked and never interrupts the thread.
     */
    public static void stopCheck() {
        if (checkThread != null) {
            try {
                Logger.debug("task stop check share task thread");
                checkCount = stopThreshold + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
