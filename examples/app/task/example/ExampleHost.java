/*
 * Drives the library end to end from inside one Robolectric activity. onCreate seeds the store
 * with a sample data file, makes this activity the reward listener and initialises TaskManager. It
 * then calls the public entry points in turn and checks each result through Robolectric shadows.
 * Every step prints one line through print, which also drains the events DataAgent recorded since
 * the previous line, so each event appears once, beside the call that caused it.
 */
package app.task.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.task.AppContext;
import app.task.CacheHelper;
import app.task.PolicyDialog;
import app.task.RewardListener;
import app.task.SdkConfig;
import app.task.SdkInfo;
import app.task.TaskCache;
import app.task.TaskManager;
import app.task.TaskPoolManager;

import com.magic.lib.R;
import com.magic.lib.data.DataAgent;
import com.magic.lib.task.TaskViewListener;
import com.magic.lib.task.ui.TaskPage;
import com.magic.lib.task.ui.WebActivity;
import com.magic.lib.task.ui.webview.TaskBannerWebView;
import com.magic.lib.task.ui.webview.TaskInterstitialWebView;
import com.magic.lib.task.ui.webview.TaskNativeWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * A short host app: it stores a sample "last_app_data" where the library's data download would,
 * starts the library and calls each public entry point once, printing what came back. It runs
 * under Robolectric (ExampleHostRun), whose shadows show what the library started.
 */
public class ExampleHost extends Activity implements TaskViewListener, RewardListener {
    private int eventsShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The path is relative to the working directory, so the run must start from the
            // project root; a missing file stops the activity with IllegalStateException.
            String sample = new String(Files.readAllBytes(Paths.get("examples/last_app_data.json")), StandardCharsets.UTF_8);
            // Seeded before init, so init finds the data under the key a download would have
            // filled.
            new CacheHelper(this).put("last_app_data", sample);
        } catch (Exception e) {
            throw new IllegalStateException("no sample data", e);
        }
        // Set before init so that a reward paid in any later step reaches onReward.
        AppContext.rewardListener = this;
        SdkInfo.hostDomain = "localhost";
        TaskManager tasks = TaskManager.getInstance();
        tasks.init(this);
        print("init", TaskCache.getAllTasks().size() + " tasks in the pool");
        for (String place : new String[]{"sdk_inter", "sdk_banner", "sdk_native"}) {
            print("hasTaskData(" + place + ")", tasks.hasTaskData(place));
        }

        tasks.showTaskList(this, 0, "offer");
        // The shadow hands out each started intent once, so later reads only see intents started
        // after this one.
        Intent wall = shadowOf(this).getNextStartedActivity();
        print("showTaskList", wall);
        WebActivity wallActivity = Robolectric.buildActivity(WebActivity.class, wall).setup().get();
        // Fetches the object the wall page registered under TaskPage.BRIDGE, so the run can call
        // it the way the page's script would.
        TaskPage page = (TaskPage) shadowOf(findWebView(wallActivity)).getJavascriptInterface(TaskPage.BRIDGE);
        page.click("share1");
        // Runs whatever the tap posted to the main looper before looking for the activity it
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        print("wall: tap on share1", shadowOf(wallActivity).getNextStartedActivity());

        tasks.showTaskByDialog(this, 1, "gameover", "gameover");
        print("showTaskByDialog", "page " + ((TaskInterstitialWebView) ShadowDialog.getLatestDialog()).getPage());
        // Closing each dialog before the next call keeps getLatestDialog pointing at the dialog
        // that this call opened.
        tasks.closeDialog();
        tasks.showInterstitial(this, "home");
        print("showInterstitial", "page " + ((TaskInterstitialWebView) ShadowDialog.getLatestDialog()).getPage());
        tasks.closeDialog();
        print("getNativeView", "TaskNativeWebView page " + ((TaskNativeWebView) tasks.getNativeView()).getPage());
        TaskBannerWebView banner = (TaskBannerWebView) tasks.getBannerView(Gravity.BOTTOM, this);
        print("getBannerView", "TaskBannerWebView at gravity " + ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        tasks.pushTask(this, 2);
        NotificationManager notifications = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        print("pushTask", "notification \"" + shadowOf(notifications).getAllNotifications().get(0).extras.get("android.title") + "\"");
        tasks.saveBackground("Daily tasks", null, null);
        print("saveBackground", TaskCache.getTaskMap());
        tasks.addRewardTask("bonus1", "Stars", "", 100, 2.0f);
        print("addRewardTask", TaskCache.getAllTasks().size() + " tasks in the pool");
        tasks.finishTask("web1", true);
        print("finishTask(web1)", "web1 is " + TaskPoolManager.getInstance().findTaskInPool("web1").getTaskState());

        PolicyDialog policy = new PolicyDialog(this);
        policy.show();
        print("PolicyDialog", "loads " + shadowOf((WebView) policy.findViewById(R.id.magic_webView)).getLastLoadedUrl());
        policy.findViewById(R.id.magic_agree).performClick();
        print("PolicyDialog agree", "agree_policy=" + SdkConfig.cacheHelper.get("agree_policy"));

        // Unknown ids and places come last: the pool size shows whether finishTask changed
        // anything, and comparing the latest dialog by identity shows whether showTaskByDialog
        // opened a new one.
        tasks.finishTask("no_such_task", true);
        print("finishTask(no_such_task)", TaskCache.getAllTasks().size() + " tasks in the pool");
        Object lastDialog = ShadowDialog.getLatestDialog();
        tasks.showTaskByDialog(this, 3, "offer", "no_such_place");
        print("showTaskByDialog(read, no_such_place)", "dialog opened: " + (ShadowDialog.getLatestDialog() != lastDialog));
    }

    /**
     * Assumes the activity put its web view as the first child of the content view; any other
     * layout fails the cast.
     */
    private static WebView findWebView(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    /** One line per call, with the events the library reported to DataAgent since the last line. */
    private void print(String call, Object result) {
        StringBuilder events = new StringBuilder();
        // eventsShown is a cursor into DataAgent.events: with 5 events and the cursor at 3,
        // entries 3 and 4 are appended and the cursor ends at 5, so the next line starts after
        // them.
        for (; eventsShown < DataAgent.events.size(); eventsShown++) {
            String[] event = DataAgent.events.get(eventsShown);
            events.append(events.length() == 0 ? "" : ", ").append("type ").append(event[1]).append(' ').append(event[3]);
        }
        System.out.println(call + " -> " + result + (events.length() == 0 ? "" : "   [events: " + events + "]"));
    }

    @Override
    public void onReward(Context context, int rewardAmount) {
        print("reward paid", rewardAmount);
    }

    @Override
    public void onShow() {
        print("view shown", "");
    }

    @Override
    public void onClick() {
        print("view clicked", "");
    }

    @Override
    public void onClose() {
        print("view closed", "");
    }
}
