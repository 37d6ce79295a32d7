/*
 * Static helpers shared across the task code, plus one singleton for image downloads. toLocalPath
 * and downloadImage work as a pair: the local file name is the URL-encoded image url, so the
 * downloader recovers the url from the name alone. parseTime and currentTime both count minutes
 * since the epoch, so their results compare directly. Several helpers read SdkConfig.context and
 * need TaskManager.init to have set it first.
 */
package app.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The library's small utilities: lists, times, files, installed apps and the share check.
 */
public class ShareChecker {
    private static final String IMAGE_DIR = "task_img";
    private static final ShareChecker instance = new ShareChecker();

    public static ShareChecker getInstance() {
        return instance;
    }

    /**
     * Splits a comma list, trimming each entry and dropping empty ones.
     */
    public static List<String> splitToList(String value) {
        // Example: " a, ,b " gives [a, b]; null or empty input gives an empty list, never null.
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        for (String item : value.split(",")) {
            if (!TextUtils.isEmpty(item.trim())) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * Puts an entry "name:count" into the map; an entry without a whole count is left out.
     */
    public static Map<String, Integer> putCount(Map<String, Integer> map, String entry) {
        // "share:3" puts share=3, while "share:x" is logged and skipped. "a:b:c" and "share" do
        // not split into two parts, so they are skipped without a log. The same map is returned so
        // calls can chain.
        String[] parts = entry.split(":");
        if (parts.length == 2) {
            try {
                map.put(parts[0].trim(), Integer.parseInt(parts[1].trim()));
            } catch (NumberFormatException e) {
                Logger.error("putCount bad entry:" + entry);
            }
        }
        return map;
    }

    public static List<String> getJsonKeys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        return keys;
    }

    /**
     * Splices insert into value at index; a negative index leaves value as it is.
     */
    public static String replaceFrom(String value, String insert, int index) {
        // Example: replaceFrom("abcd", "X", 2) gives "abXcd"; an index past the end also returns
        // value unchanged.
        if (index < 0 || index > value.length()) {
            return value;
        }
        return value.substring(0, index) + insert + value.substring(index);
    }

    /**
     * The local file of a remote image, named by its url.
     */
    public static String toLocalPath(String url) {
        try {
            File dir = new File(SdkConfig.context.getFilesDir(), IMAGE_DIR);
            // URL encoding turns the url into a single legal file name. With no context set, the
            // exception is caught and an empty path is returned.
            return new File(dir, URLEncoder.encode(url, "UTF-8")).getPath();
        } catch (Exception e) {
            Logger.error("toLocalPath error:" + e.getMessage());
            return "";
        }
    }

    /**
     * Downloads the image to the local path that toLocalPath gave, on a background thread.
     */
    public void loadImage(final String localPath) {
        // The caller gets no result and learns of a failure only from the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadImage(localPath);
            }
        }).start();
    }

    boolean downloadImage(String localPath) {
        File file = new File(localPath);
        try {
            // Decoding the file name undoes toLocalPath's encoding, so this only works on paths
            // that toLocalPath produced.
            String url = URLDecoder.decode(file.getName(), "UTF-8");
            file.getParentFile().mkdirs();
            // Copies into a .part file and renames it at the end, so the final name appears only
            // after the copy has finished.
            File part = new File(localPath + ".part");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            return part.renameTo(file);
        } catch (Exception e) {
            Logger.error("loadImage error:" + e.getMessage());
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Theme of a task dialog: 1 full screen (interstitial), else a plain dialog.
     */
    public static int getDialogStyle(int style) {
        // Style 1 gives the full-screen theme; 0, 2 or any other value gives the dialog theme.
        if (style == 1) {
            return android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen;
        }
        return android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
    }

    public static String getDefaultRewardName() {
        return TaskJsonUtils.getDefaultName();
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the false case.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTargetInstalled(String targetId) {
        return isAppInstalled(SdkConfig.context, targetId);
    }

    /**
     * An expire time "yyyy-MM-dd HH:mm:ss" in minutes since the epoch; 0 when empty or unreadable.
     */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // The pattern is read in the device's default time zone; two times an hour apart
            // differ by 60 in the result.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
            return TimeUnit.MILLISECONDS.toMinutes(date.getTime());
        } catch (Exception e) {
            Logger.error("parseTime error:" + time);
            return 0;
        }
    }

    public static long currentTime(ConfigDefaults.TimeUnits unit) {
        // The enum's name picks the TimeUnit of the same name, so MINUTES turns 150000 ms into 2
        // and drops the remainder.
        return TimeUnit.valueOf(unit.name()).convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Today as a number in the given format, e.g. 20261216.
     */
    public static long getCurrentDate(String format) {
        return Long.parseLong(new SimpleDateFormat(format, Locale.US).format(new Date()));
    }

    public static List<TaskInfo> shuffle(List<TaskInfo> tasks) {
        // Works on a copy, so the caller's list keeps its order; null gives an empty list.
        List<TaskInfo> list = tasks == null ? new ArrayList<TaskInfo>() : new ArrayList<>(tasks);
        Collections.shuffle(list);
        return list;
    }

    /**
     * True when the default template page is downloaded or, unless downloadedOnly, ships in the
     * assets.
     */
    public static boolean isDefaultTemplateExist(Context context, boolean downloadedOnly) {
        if (context == null) {
            // A null context falls back to the one init stored.
            context = SdkConfig.context;
        }
        String path = TemplateManager.getInstance().getTemplatePath(TemplateManager.DEFAULT_PAGE);
        if (TemplateManager.getInstance().isTemplateDownloaded(path)) {
            return true;
        }
        if (downloadedOnly) {
            return false;
        }
        // Opens the asset only to see whether it exists; try-with-resources closes the stream at
        // once.
        try (InputStream in = context.getAssets().open(TemplateManager.DEFAULT_PAGE)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the target package runs in the foreground.
     */
    public static boolean isTargetPage(Activity activity, String targetPage) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null || TextUtils.isEmpty(targetPage)) {
            return false;
        }
        // Matches on process name, so targetPage has to equal the process name, and only a process
        // with foreground importance counts.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (targetPage.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static void completeTask(TaskInfo task) {
        TaskManager.getInstance().completeTask(null, task);
    }
}
