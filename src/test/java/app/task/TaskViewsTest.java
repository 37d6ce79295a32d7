/*
 * Drives the dialog, interstitial, native and banner views that TaskManager builds, inside a
 * Robolectric activity loaded with the sample pool. Each test finds the WebView in a view and
 * reads or calls its JavaScript bridge to act as the page. It idles the main looper so posted work
 * runs, then checks dialog state, listener callbacks, started intents and the events reported per
 * type.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.magic.lib.task.TaskViewListener;
import com.magic.lib.task.ui.TaskPage;
import com.magic.lib.task.ui.WebActivity;
import com.magic.lib.task.ui.webview.TaskBannerWebView;
import com.magic.lib.task.ui.webview.TaskInterstitialWebView;
import com.magic.lib.task.ui.webview.TaskNativeWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskViewsTest extends TaskTestBase {

    /**
     * Records callbacks in arrival order, so a test can compare the whole sequence as one string.
     */
    static class HostListener implements TaskViewListener {
        final List<String> heard = new ArrayList<>();

        public void onShow() {
            heard.add("show");
        }

        public void onClick() {
            heard.add("click");
        }

        public void onClose() {
            heard.add("close");
        }
    }

    /**
     * Returns the last dialog Robolectric saw shown; the cast assumes that dialog is a task
     * dialog.
     */
    private TaskInterstitialWebView latestDialog() {
        return (TaskInterstitialWebView) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTaskDialogShowsOnceAndItsClickOpensTheTask() {
        // Opening the dialog reports a type-1 event for app1 with enter type 5. The page loads the
        // bundled HTML asset, and the bridge data holds app1's JSON.
        TaskManager.getInstance().showTaskByDialog(activity, 1, "gameover", "gameover");
        TaskInterstitialWebView dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("dialogRule", dialog.getPage());
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/magic_task.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(bridge(page).getData().contains("\"id\":\"app1\""));
        assertEquals("app1", events("1").get(0)[3]);
        assertEquals("5", events("1").get(0)[0]);

        // A second call while the dialog is showing reuses it instead of building another.
        TaskManager.getInstance().showTaskByDialog(activity, 1, "gameover", "gameover");
        assertSame(dialog, latestDialog());

        // The click is posted to the main looper, so the looper is idled before checking. Closing
        // by click reports no close event (type 14), and the started WebActivity carries
        // singleTask, the id and enter type 5.
        bridge(page).click("app1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(events("14").isEmpty());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("singleTask", false));
        assertEquals("app1", opened.getStringExtra("id"));
        assertEquals("5", opened.getStringExtra("enterType"));
    }

    @Test
    public void theCloseViewReportsTheCloseAndOffMainThreadCallsArePosted() throws Exception {
        // The call is made from a worker thread; the dialog appears only after the main looper is
        // idled, so the call is posted there.
        Thread worker = new Thread(() -> TaskManager.getInstance().showTaskByDialog(activity, 2, "more", "more"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        TaskInterstitialWebView dialog = latestDialog();
        assertEquals("dialogDesc", dialog.getPage());

        // The first TextView in the dialog is its close control; clicking it dismisses the dialog
        // and reports one close event, for web1.
        find(dialog.getWindow().getDecorView(), TextView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("web1", events("14").get(0)[3]);

        // After a close, the next call builds a new dialog; closeDialog dismisses it without
        // another close event, so the count stays at one.
        TaskManager.getInstance().showTaskByDialog(activity, 2, "more", "more");
        TaskInterstitialWebView again = latestDialog();
        assertTrue(again != dialog && again.isShowing());
        TaskManager.getInstance().closeDialog();
        assertFalse(again.isShowing());
        assertEquals(1, events("14").size());
    }

    @Test
    public void theInterstitialShowsThePageOfItsStyle() {
        HostListener listener = new HostListener();
        // "home" selects the vertical rule page and marks it as a home interstitial; the listener
        // hears show and then close.
        TaskManager.getInstance().showInterstitial(listener, "home");
        TaskInterstitialWebView dialog = latestDialog();
        assertEquals("interstitialVerRule", dialog.getPage());
        assertTrue(TaskManager.getInstance().isNativeOrInterstitialShowing());
        assertTrue(TaskManager.getInstance().isHomeInterstitial());
        assertEquals("102", events("1").get(0)[0]);
        bridge(find(dialog.getWindow().getDecorView(), WebView.class)).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[show, close]", listener.heard.toString());
        assertFalse(TaskManager.getInstance().isNativeOrInterstitialShowing());

        TaskInfo app = task("app1");
        // Saving app1 with the "photo" interstitial style switches the next interstitial to the
        // photos page.
        app.getTaskContentBean().setSdkInterStyle("photo");
        TaskCache.updateTaskObject(app);
        TaskManager.getInstance().showInterstitial(listener, "game");
        assertEquals("interstitialPhotos", latestDialog().getPage());
    }

    @Test
    public void theNativeViewShowsTheNativeTask() {
        // The native view carries follow1. It counts as showing only once attached, which
        // setContentView does.
        TaskNativeWebView view = (TaskNativeWebView) TaskManager.getInstance().getNativeView();
        assertEquals("nativeDesc", view.getPage());
        assertTrue(bridge(find(view, WebView.class)).getData().contains("\"id\":\"follow1\""));
        assertFalse(TaskManager.getInstance().isNativeOrInterstitialShowing());
        activity.setContentView(view);
        assertTrue(TaskManager.getInstance().isNativeOrInterstitialShowing());

        // A click in the native view opens follow1's task in a new activity.
        bridge(find(view, WebView.class)).click("follow1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("follow1", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void theBannerShowsAtItsGravityAndItsCloseIsReported() {
        HostListener listener = new HostListener();
        // The banner's layout params carry the requested gravity, and onShow fires once the banner
        // is added to an attached host.
        TaskBannerWebView banner = (TaskBannerWebView) TaskManager.getInstance().getBannerView(Gravity.BOTTOM, listener);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(bridge(find(banner, WebView.class)).getData().contains("\"id\":\"web1\""));
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        host.addView(banner);
        assertEquals("[show]", listener.heard.toString());

        // closeLastBanner reports a close for web1 with enter type 103.
        TaskManager.getInstance().closeLastBanner();
        assertEquals("web1", events("14").get(0)[3]);
        assertEquals("103", events("14").get(0)[0]);

        // The bridge close removes the banner from its host and ends with onClose on the listener.
        bridge(find(banner, WebView.class)).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.getChildCount());
        assertEquals("[show, close]", listener.heard.toString());
    }
}
