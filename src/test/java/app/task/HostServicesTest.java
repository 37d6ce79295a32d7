/*
 * Robolectric tests of the host-facing features: push notifications, the wall background and its
 * image, reward tasks, the policy dialog, and downloading branch templates. The network tests
 * start a local HttpServer on a free port and poll up to 100 times at 50 ms intervals, so that
 * asynchronous downloads have up to 5 seconds to finish. Static SdkInfo and AppContext settings
 * are restored in finally blocks, so that later tests start from the defaults. The activity and
 * task helpers come from TaskTestBase.
 */
package app.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.magic.lib.R;
import com.magic.lib.task.ui.WebActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostServicesTest extends TaskTestBase {

    @Test
    public void pushTaskNotifiesTheHeaviestTaskOfTheType() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        TaskManager.getInstance().pushTask(activity, 3);
        // Pushing for type 3 posts nothing, while the push for type 2 below posts exactly one
        // notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        TaskManager.getInstance().pushTask(activity, 2);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Visit the Spring Sale", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The tap intent is read back from the PendingIntent to check that it targets WebActivity
        // with the task's id.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("web1", tap.getStringExtra("id"));
    }

    @Test
    public void theBackgroundIsStoredAndItsImageFetchedWithTheIcon() throws Exception {
        // With all three values null, the defaults #DC2625 and Tasks are stored.
        TaskManager.getInstance().saveBackground(null, null, null);
        Map<String, String> plain = TaskCache.getTaskMap();
        assertEquals("#DC2625", plain.get("backgroudColor"));
        assertEquals("Tasks", plain.get("headTitle"));

        // Port 0 takes a free port; each requested path is recorded so the test can check what was
        // fetched.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        List<String> asked = new ArrayList<>();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] image = "png".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/res/wall_bg.png";
            TaskManager.getInstance().saveBackground("Daily tasks", "#123456", url);
            // With the icon set to blue, init stores and fetches wall_blue_bg.png in place of
            // wall_bg.png.
            SdkInfo.icon = "blue";
            TaskManager.getInstance().init(activity);
            String spliced = url.replace("wall_bg", "wall_blue_bg");
            assertEquals(spliced, TaskCache.getTaskMap().get("backgroudimg"));
            File image = new File(ShareChecker.toLocalPath(spliced));
            // The image is fetched asynchronously, so the test waits up to 5 seconds for the file
            // to appear.
            for (int i = 0; i < 100 && !image.exists(); i++) {
                Thread.sleep(50);
            }
            assertEquals("png", new String(Files.readAllBytes(image.toPath()), StandardCharsets.UTF_8));
            // Exactly one request was made, and it was for the spliced name.
            assertEquals("[/res/wall_blue_bg.png]", asked.toString());

            // A null url still updates the title and colour.
            TaskManager.getInstance().saveBackground("Night", "#101010", null);
            assertEquals("Night", TaskCache.getTaskMap().get("headTitle"));
            assertEquals("#101010", TaskCache.getTaskMap().get("backgroudColor"));
            TaskManager.getInstance().saveBackground("Day", "#ffffff", url);
            // Saving the plain url again still leaves the spliced url stored.
            assertEquals(spliced, TaskCache.getTaskMap().get("backgroudimg"));
        } finally {
            // Resets the icon so the splice does not leak into other tests.
            SdkInfo.icon = null;
            server.stop(0);
        }
    }

    @Test
    public void aRewardTaskCarriesItsRewardIntoTheNextParse() {
        TaskCache.saveTasks(null);
        // Arguments 100 and 2.0 become a branch count of 50 at rate 2.0, so callbackRewards pays
        // 50 × 2.0 = 100.
        TaskManager.getInstance().addRewardTask("web1", "Stars", "star.png", 100, 2.0f);
        TaskInfo web = TaskPoolManager.getInstance().findTaskInList(TaskManager.getInstance().getTasks(), "web1");
        TaskListener branch = web.getCurTaskBranch();
        assertEquals(50, branch.getRewards_count());
        assertEquals(2.0, branch.getRewards_rate(), 0);
        assertEquals("Stars", branch.getRewards_name());
    }

    @Test
    public void thePolicyDialogStoresTheUsersChoice() {
        List<String> heard = new ArrayList<>();
        AppContext.policyListener = new PolicyListener() {
            public void agree() {
                heard.add("agree");
            }

            public void disagree() {
                heard.add("disagree");
            }
        };
        // Confirm events are counted only because notifyOnConfirm is set to true below.
        AppContext.confirmListener = () -> heard.add("confirmed");
        SdkInfo.hostDomain = "localhost";
        SdkInfo.language = "en";
        SdkInfo.notifyOnConfirm = true;
        try {
            PolicyDialog dialog = new PolicyDialog(activity);
            dialog.show();
            WebView page = dialog.findViewById(R.id.magic_webView);
            // The url is built from the host domain and the language: img.localhost, then
            // /res/gdpr/, then en.html.
            assertEquals("https://img.localhost/res/gdpr/en.html", shadowOf(page).getLastLoadedUrl());
            assertTrue(AppContext.policyDialogShowing);
            dialog.findViewById(R.id.magic_agree).performClick();
            assertFalse(dialog.isShowing());
            // Agreeing closes the dialog and stores both the agreement and the confirmation.
            assertEquals(true, SdkConfig.cacheHelper.get("agree_policy"));
            assertEquals(true, SdkConfig.cacheHelper.get("confirm_gdpr"));

            PolicyDialog again = new PolicyDialog(activity);
            again.show();
            again.findViewById(R.id.magic_disagree).performClick();
            assertEquals(false, SdkConfig.cacheHelper.get("agree_policy"));
            // Each click calls the policy listener and then the confirm listener, in that order.
            assertEquals("[agree, confirmed, disagree, confirmed]", heard.toString());

            SdkInfo.gdprRestricted = true;
            PolicyDialog restricted = new PolicyDialog(activity);
            restricted.show();
            restricted.findViewById(R.id.magic_agree).performClick();
            assertFalse(restricted.isShowing());
            // When restricted, agree still closes the dialog, but it stores false and calls
            // neither listener, so the list stays at 4.
            assertEquals(false, SdkConfig.cacheHelper.get("agree_policy"));
            assertEquals(4, heard.size());
        } finally {
            // Restores all four statics changed above.
            SdkInfo.gdprRestricted = false;
            SdkInfo.notifyOnConfirm = false;
            AppContext.policyListener = null;
            AppContext.confirmListener = null;
        }
    }

    @Test
    public void initDownloadsEachBranchTemplateAndTheTaskShowsIt() throws Exception {
        // The server answers 200 only for /tpl/web1.html and 404 for every other path, so one of
        // the two templates fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = "/tpl/web1.html".equals(exchange.getRequestURI().getPath());
            byte[] body = (found ? "<html>web1</html>" : "missing").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/tpl/";
            // Edits the cached raw data before init: the first group's first branch points at
            // app1.html and the second group's at web1.html.
            JSONObject data = new JSONObject((String) SdkConfig.cacheHelper.get("last_app_data"));
            JSONArray groups = data.getJSONArray("task");
            firstBranch(groups.getJSONObject(0)).put("detail_templet", base + "app1.html");
            firstBranch(groups.getJSONObject(1)).put("detail_templet", base + "web1.html");
            SdkConfig.cacheHelper.put("last_app_data", data.toString());
            TaskCache.saveTasks(null);
            TaskManager.getInstance().init(activity);

            // Waits until web1's template is marked downloaded and the 404 has been logged, idling
            // the main looper each round so that posted callbacks run.
            for (int i = 0; i < 100 && !(task("web1").getCurTaskBranch().isDownTemplate() && failureLogged()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String template = TemplateManager.getInstance().getTemplatePath(task("web1").getCurTaskBranch());
            assertArrayEquals("<html>web1</html>".getBytes(StandardCharsets.UTF_8), readAll(template));
            List<TaskInfo> available = TaskPoolManager.getInstance().getAvailableTasks();
            assertTrue(TaskPoolManager.getInstance().collectTaskIds(available).contains("web1"));
            // web1, whose template downloaded, is ACTIVITY and available; app1, whose template got
            // a 404, stays INACTIVITY.
            assertEquals(TaskInfo.TaskState.ACTIVITY, task("web1").getTaskState());
            assertTrue(failureLogged());
            assertEquals(TaskInfo.TaskState.INACTIVITY, task("app1").getTaskState());

            // Opens web1 with enter type 3, then builds WebActivity from the intent it started.
            TaskManager.getInstance().openTask(activity, task("web1"), "3");
            WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // The shown page is the downloaded file, which is the path createWebView takes when
            // the template exists.
            assertEquals("file://" + template, shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }

    private static JSONObject firstBranch(JSONObject group) throws Exception {
        return group.getJSONArray("tasks").getJSONObject(0).getJSONObject("task_content").getJSONObject("todo").getJSONObject("0");
    }

    private static boolean failureLogged() {
        // Matches the log line written when a template request gets a 404.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("TaskHandler template response 404"));
    }

    private static byte[] readAll(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            // Turns an IOException into an AssertionError, so the helper can be called inside an
            // assertion.
            throw new AssertionError(e);
        }
    }
}
