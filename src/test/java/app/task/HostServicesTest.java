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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostServicesTest extends TaskTestBase {

    @Test
    public void pushTaskNotifiesTheHeaviestTaskOfTheType() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        TaskManager.getInstance().pushTask(activity, 3);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        TaskManager.getInstance().pushTask(activity, 2);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Visit the Spring Sale", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("web1", tap.getStringExtra("id"));
    }

    @Test
    public void theBackgroundIsStoredAndItsImageFetchedWithTheIcon() throws Exception {
        TaskManager.getInstance().saveBackground(null, null, null);
        Map<String, String> plain = TaskCache.getTaskMap();
        assertEquals("#DC2625", plain.get("backgroudColor"));
        assertEquals("Tasks", plain.get("headTitle"));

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
            SdkInfo.icon = "blue";
            TaskManager.getInstance().init(activity);
            String spliced = url.replace("wall_bg", "wall_blue_bg");
            assertEquals(spliced, TaskCache.getTaskMap().get("backgroudimg"));
            File image = new File(ShareChecker.toLocalPath(spliced));
            for (int i = 0; i < 100 && !image.exists(); i++) {
                Thread.sleep(50);
            }
            assertEquals("png", new String(Files.readAllBytes(image.toPath()), StandardCharsets.UTF_8));
            assertEquals("[/res/wall_blue_bg.png]", asked.toString());

            TaskManager.getInstance().saveBackground("Night", "#101010", null);
            assertEquals("Night", TaskCache.getTaskMap().get("headTitle"));
            assertEquals("#101010", TaskCache.getTaskMap().get("backgroudColor"));
            TaskManager.getInstance().saveBackground("Day", "#ffffff", url);
            assertEquals(spliced, TaskCache.getTaskMap().get("backgroudimg"));
        } finally {
            SdkInfo.icon = null;
            server.stop(0);
        }
    }

    @Test
    public void aRewardTaskCarriesItsRewardIntoTheNextParse() {
        TaskCache.saveTasks(null);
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
        AppContext.confirmListener = () -> heard.add("confirmed");
        SdkInfo.hostDomain = "localhost";
        SdkInfo.language = "en";
        SdkInfo.notifyOnConfirm = true;
        try {
            PolicyDialog dialog = new PolicyDialog(activity);
            dialog.show();
            WebView page = dialog.findViewById(R.id.magic_webView);
            assertEquals("http://img.localhost/res/gdpr/en.html", shadowOf(page).getLastLoadedUrl());
            assertTrue(AppContext.policyDialogShowing);
            dialog.findViewById(R.id.magic_agree).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(true, SdkConfig.cacheHelper.get("agree_policy"));
            assertEquals(true, SdkConfig.cacheHelper.get("confirm_gdpr"));

            PolicyDialog again = new PolicyDialog(activity);
            again.show();
            again.findViewById(R.id.magic_disagree).performClick();
            assertEquals(false, SdkConfig.cacheHelper.get("agree_policy"));
            assertEquals("[agree, confirmed, disagree, confirmed]", heard.toString());

            SdkInfo.gdprRestricted = true;
            PolicyDialog restricted = new PolicyDialog(activity);
            restricted.show();
            restricted.findViewById(R.id.magic_agree).performClick();
            assertFalse(restricted.isShowing());
            assertEquals(false, SdkConfig.cacheHelper.get("agree_policy"));
            assertEquals(4, heard.size());
        } finally {
            SdkInfo.gdprRestricted = false;
            SdkInfo.notifyOnConfirm = false;
            AppContext.policyListener = null;
            AppContext.confirmListener = null;
        }
    }

    @Test
    public void aDownloadedTemplateMakesItsTaskAvailable() {
        TaskInfo app = task("app1");
        TaskListener branch = app.getCurTaskBranch();
        branch.setDetail_templet("https://cdn.example.com/tpl/app1.html");
        branch.setDownTemplate(false);
        TaskCache.updateTaskObject(app);
        assertFalse(TaskManager.getInstance().hasTaskData("sdk_inter"));

        TaskRequestCallback callback = new TaskRequestCallback(app, branch, new TaskHandler());
        callback.a(new zs(branch.getDetail_templet()), new IOException("offline"));
        assertFalse(TaskManager.getInstance().hasTaskData("sdk_inter"));

        callback.a(new zt(200, "<html>app1</html>".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals("<html>app1</html>".getBytes(StandardCharsets.UTF_8),
                readAll(TemplateManager.getInstance().getTemplatePath(branch)));
        assertTrue(TaskManager.getInstance().hasTaskData("sdk_inter"));
        assertEquals(TaskInfo.TaskState.ACTIVITY, task("app1").getTaskState());
    }

    private static byte[] readAll(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
