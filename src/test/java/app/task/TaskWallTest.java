/*
 * Runs the task wall WebActivity end to end on the sample pool: opening the list, opening one
 * task, clicking each task kind, and the services that detect an install and check a running task.
 * Tests build the wall from the intent the host activity started and simulate page clicks through
 * the JavaScript bridge. After idling the main looper, they read the next started activity or
 * service from Robolectric's shadows. Task state is read back from the pool after each step, since
 * clicks and services save it there.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.magic.lib.task.service.TaskCheckAppInstallService;
import com.magic.lib.task.service.TaskCheckService;
import com.magic.lib.task.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskWallTest extends TaskTestBase {

    /**
     * Checks that the intent targets WebActivity, then builds the activity through create, start
     * and resume.
     */
    private WebActivity startWall(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * showTaskList only starts an intent; the wall exists once it is built from that intent.
     */
    private WebActivity openWall() {
        TaskManager.getInstance().showTaskList(activity, 0, "offer");
        return startWall(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Bridge clicks are posted to the main looper, so it is idled before the started activity is
     * read.
     */
    private Intent click(WebActivity wall, String id) {
        bridge(find(wall.getWindow().getDecorView(), WebView.class)).click(id);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(wall).getNextStartedActivity();
    }

    /**
     * Skips started services of other classes until one of the wanted class appears, then runs its
     * start command directly; such a service must have been started.
     */
    private void runService(Class<? extends android.app.Service> type) {
        Intent started = shadowOf(activity).getNextStartedService();
        while (!type.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedService();
        }
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    @Test
    public void theWallShowsTodaysListOfTheType() throws Exception {
        WebActivity wall = openWall();
        Intent intent = wall.getIntent();
        assertEquals("allTask", intent.getStringExtra("adTypeKey"));
        assertEquals("taskList", intent.getStringExtra("id"));
        // Opening with "offer" gives enter type "1" and reports eight type-1 events; the page
        // shows the taskList page with four tasks.
        assertEquals("1", wall.getEnterType());
        assertEquals(8, events("1").size());

        WebView page = find(wall.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/magic_task.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("taskList", bridge(page).getPage());
        assertEquals(4, new JSONObject(bridge(page).getData()).getJSONArray("list").length());

        // The call with 3 and "more" produces a wall that finishes itself during setup.
        TaskManager.getInstance().showTaskList(activity, 3, "more");
        WebActivity empty = startWall(shadowOf(activity).getNextStartedActivity());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void openTaskShowsThatTaskAlone() throws Exception {
        // openTask sets singleTask and keeps the given enter type, and the page data lists follow1
        // first.
        TaskManager.getInstance().openTask(activity, task("follow1"), "3");
        WebActivity wall = startWall(shadowOf(activity).getNextStartedActivity());
        assertTrue(wall.getIntent().getBooleanExtra("singleTask", false));
        assertEquals("3", wall.getEnterType());
        WebView page = find(wall.getWindow().getDecorView(), WebView.class);
        assertEquals("singleTask", bridge(page).getPage());
        assertEquals("follow1", new JSONObject(bridge(page).getData()).getJSONArray("list").getJSONObject(0).get("id"));
    }

    @Test
    public void anAppTaskGoesToTheStoreAndThenToItsInstalledApp() {
        install("com.android.vending");
        WebActivity wall = openWall();

        Intent store = click(wall, "app1");
        assertEquals("market://details?id=com.demo.game", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(TaskInfo.TaskState.RUNNING, task("app1").getTaskState());
        assertEquals("1", events("3").get(0)[0]);
        assertEquals("app1", events("6").get(0)[3]);

        // Once the game is installed, the install check service reports type 5 and sets a start
        // time. The next click opens the game's own link and reports type 8.
        install("com.demo.game");
        runService(TaskCheckAppInstallService.class);
        assertEquals("app1", events("5").get(0)[3]);
        assertTrue(task("app1").getTaskStartTime() > 0);

        Intent game = click(wall, "app1");
        assertEquals("demogame://start", game.getDataString());
        assertEquals("app1", events("8").get(0)[3]);
    }

    @Test
    public void webFollowAndShareTasksOpenTheirTargets() {
        WebActivity wall = openWall();
        assertEquals("https://www.example.com/sale", click(wall, "web1").getStringExtra("webUrl"));
        assertEquals("web1", events("12").get(0)[3]);

        assertEquals("https://www.facebook.com/demo", click(wall, "follow1").getDataString());
        assertEquals("follow1", events("13").get(0)[3]);
        install("com.facebook.katana");
        Intent facebook = click(wall, "follow1");
        assertEquals("fb://page/1234567890", facebook.getDataString());
        assertEquals("com.facebook.katana", facebook.getPackage());

        // Sharing goes through a chooser that wraps the share text, and share1 closes at once.
        Intent chooser = click(wall, "share1");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play Demo Game with me!", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(TaskInfo.TaskState.CLOSE, task("share1").getTaskState());
    }

    @Test
    public void aCheckedTaskIsPaidOnceAndClosedThenItsNextBranchAndRevivalCome() {
        List<String> paid = new ArrayList<>();
        // Both static listeners record payouts, the second one with the task type.
        AppContext.rewardListener = (context, amount) -> paid.add("reward " + amount);
        AppContext.taskRewardListener = (context, type, amount) -> paid.add(type + " " + amount);
        click(openWall(), "web1");
        TaskInfo web = task("web1");
        assertEquals(TaskInfo.TaskState.RUNNING, web.getTaskState());
        // web1's start time is moved back by 31. app1 is set running with start time 1 and stays
        // running after the check.
        web.setTaskStartTime(web.getTaskStartTime() - 31);
        TaskCache.updateTaskObject(web);
        TaskInfo app = task("app1");
        app.setTaskState(TaskInfo.TaskState.RUNNING);
        app.setTaskStartTime(1);
        TaskCache.updateTaskObject(app);

        // The check service closes web1, drops it from today's list, reports types 9 and 10, pays
        // 40 through both listeners and shows a toast.
        runService(TaskCheckService.class);

        web = task("web1");
        assertEquals(TaskInfo.TaskState.CLOSE, web.getTaskState());
        assertTrue(System.currentTimeMillis() - web.getTaskCloseTime() < 5000);
        assertFalse(TaskPoolManager.getInstance().collectTaskIds(TaskCache.getCurrentTasks()).contains("web1"));
        assertEquals("web1", events("9").get(0)[3]);
        assertEquals("web1", events("10").get(0)[3]);
        assertEquals("[reward 40, web 40]", paid.toString());
        assertEquals("Task completed: reward received", ShadowToast.getTextOfLatestToast());
        assertEquals(TaskInfo.TaskState.RUNNING, task("app1").getTaskState());

        // Rebuilding the list pays nothing more, so the count stays at two.
        TaskCache.saveCurrentTasks(new ArrayList<>());
        TaskCache.loadInitTaskList(activity, "allTask");
        assertEquals(2, paid.size());

        // After 121 s closed on branch 1, web1 reopens on branch 2, which is worth 10.
        closedAgo(web, TaskInfo.BranchType.BRANCH1, 121);
        TaskPoolManager.getInstance().getAvailableTasks();
        web = task("web1");
        assertEquals(TaskInfo.TaskState.ACTIVITY, web.getTaskState());
        assertEquals(TaskInfo.BranchType.BRANCH2, web.getNowTaskBranch());
        assertEquals(10, web.getCurTaskBranch().getRewards_count());

        // On its last branch, 10 s closed is too soon to revive and 61 s is enough; revival
        // returns to branch 1 with a count of 1.
        closedAgo(web, TaskInfo.BranchType.BRANCH2, 10);
        TaskCache.loadInitTaskList(activity, "allTask");
        assertEquals(TaskInfo.TaskState.CLOSE, task("web1").getTaskState());
        closedAgo(web, TaskInfo.BranchType.BRANCH2, 61);
        TaskCache.loadInitTaskList(activity, "allTask");
        web = task("web1");
        assertEquals(TaskInfo.TaskState.ACTIVITY, web.getTaskState());
        assertEquals(TaskInfo.BranchType.BRANCH1, web.getNowTaskBranch());
        assertEquals(1, web.getReLiveCount());
        // The listeners are static, so they are cleared here to keep later tests from paying into
        // this list.
        AppContext.rewardListener = null;
        AppContext.taskRewardListener = null;
    }

    @Test
    public void finishTaskCompletesOnlyARunningTaskVerifiedByTheHostApp() {
        // follow1 targets the host's own package and is verified by the app; finishTask on it
        // while not running leaves it INACTIVITY.
        TaskInfo own = task("follow1");
        own.getTaskContentBean().setTarget_id(activity.getPackageName());
        own.getCurTaskBranch().setVerificationByApp(true);
        TaskCache.updateTaskObject(own);
        TaskManager.getInstance().finishTask("follow1", true);
        assertEquals(TaskInfo.TaskState.INACTIVITY, task("follow1").getTaskState());

        // After setTaskRunning and a check service run, follow1 stays running and waits for the
        // host. The finishTask calls for web1 and an unknown id add no type-9 event, and only
        // follow1's call closes it.
        TaskManager.getInstance().setTaskRunning(task("follow1"));
        own = task("follow1");
        own.setTaskStartTime(1);
        TaskCache.updateTaskObject(own);
        TaskCheckService.startCheck(activity, own);
        runService(TaskCheckService.class);
        assertEquals(TaskInfo.TaskState.RUNNING, task("follow1").getTaskState());
        TaskManager.getInstance().finishTask("web1", true);
        TaskManager.getInstance().finishTask("missing", true);
        TaskManager.getInstance().finishTask("follow1", true);
        assertEquals(TaskInfo.TaskState.CLOSE, task("follow1").getTaskState());
        assertEquals("follow1", events("9").get(0)[3]);
        assertEquals(1, events("9").size());
    }
}
