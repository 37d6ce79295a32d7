/*
 * Exercises TaskPoolManager, TaskCache, TaskFilter and TaskManager against the sample pool that
 * TaskTestBase loads before each test. Tests take tasks with task(...), edit them and write them
 * back through updateTaskObject, so the checks that follow read the edit. The cases cover
 * availability by type, location, expiry, weight and delay, the daily list rebuild, branch advance
 * and revival after a close, merging a fetched list, per-channel follow caps, install tactics and
 * show counts, and the daily pick by type or location.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskPoolTest extends TaskTestBase {
    /**
     * The manager is a shared singleton; the base setup calls release and then init on it before
     * each test.
     */
    private final TaskPoolManager pool = TaskPoolManager.getInstance();

    /**
     * Writes an edited task back to the cache so that later availability checks see the edit.
     */
    private void save(TaskInfo task) {
        TaskCache.updateTaskObject(task);
    }

    @Test
    public void availabilityAnswersFromTheConfiguredTypesAndLocations() {
        TaskManager manager = TaskManager.getInstance();
        assertTrue(manager.hasTaskData("sdk_inter"));
        assertTrue(manager.hasTaskData("sdk_banner"));
        assertTrue(manager.hasTaskData("sdk_native"));
        assertEquals("app", TaskTypeState.interstitialTaskType);
        assertTrue(pool.canShowAt("web"));
        assertFalse(pool.canShowAt("read"));

        TaskInfo web = task("web1");
        // Setting the location to "none" takes web1 off every place; with it gone, this sample
        // leaves sdk_banner with no task, so both checks turn false.
        web.setShowLocation("none");
        save(web);
        assertFalse(pool.canShowAt("web"));
        assertFalse(manager.hasTaskData("sdk_banner"));
    }

    @Test
    public void expiredAndWeightlessTasksAreNeverAvailable() {
        TaskInfo app = task("app1");
        // A past expiry removes app1 from sdk_inter; clearing the expiry but setting weight 0
        // removes it again, so either condition alone is enough.
        app.setExpireTime("2020-01-01 00:00:00");
        save(app);
        assertFalse(TaskManager.getInstance().hasTaskData("sdk_inter"));
        app.setExpireTime("");
        app.setWeight(0);
        save(app);
        assertFalse(TaskManager.getInstance().hasTaskData("sdk_inter"));

        TaskInfo web = task("web1");
        // By now app1 is not expired but has weight 0, and filterExpired still drops it, keeping
        // only web1.
        List<TaskInfo> kept = TaskFilter.getInstance().filterExpired(Arrays.asList(app, web));
        assertEquals(Arrays.asList(web), kept);
    }

    @Test
    public void tasksAreAvailableOnlyOnceTheTaskDelayHasPassed() {
        AdTypeConfig control = pool.getTaskControl();
        // With a 60-second delay, a last task time 30 s back gives false and 61 s back gives true.
        control.setTaskDelayTime(60);
        pool.setTaskControl(control);
        ConfigDefaults.lastTaskTime = System.currentTimeMillis() - 30 * 1000;
        assertFalse(pool.hasTaskData(1, null, false));
        ConfigDefaults.lastTaskTime = System.currentTimeMillis() - 61 * 1000;
        assertTrue(pool.hasTaskData(1, null, false));
    }

    @Test
    public void aNewDayRebuildsTodaysListUpToTheDailyMaximum() {
        // The stored list holds only app1 and no update date has been saved, so loadInitTaskList
        // rebuilds it. The rebuild keeps pool order and stops at the config's daily maximum of 3,
        // so share1 is left out. The returned JSON for "app" has one entry.
        TaskCache.saveCurrentTasks(new ArrayList<>(Arrays.asList(task("app1"))));

        JSONObject list = TaskCache.loadInitTaskList(activity, "app");

        assertEquals(1, list.optJSONArray("list").length());
        assertEquals(Arrays.asList("app1", "web1", "follow1"), pool.collectTaskIds(TaskCache.getCurrentTasks()));
        // The rebuild stamps today's date; the restarted reader below shows that both the list and
        // the stamp reached storage.
        assertEquals(ShareChecker.getCurrentDate(ConfigDefaults.DATE), TaskCache.getUpdateDate());
        assertEquals(1, pool.countTasksByType("app"));
        assertEquals(3, pool.countTasksByType("allTask"));

        CacheHelper restarted = new CacheHelper(activity);
        assertEquals(3, ((List<?>) restarted.get(TaskCache.KEY_CURRENT)).size());
        assertEquals(TaskCache.getUpdateDate(), restarted.get(TaskCache.KEY_UPDATE_DATE));
    }

    @Test
    public void aClosedTaskMovesToItsNextBranchOnceThatBranchStarts() {
        TaskInfo app = task("app1");
        // Closed 60 s ago on branch 1, app1 stays closed; at 3601 s it reopens on branch 2, so
        // app1's wait for its second branch lies between those values.
        closedAgo(app, TaskInfo.BranchType.BRANCH1, 60);
        pool.activateNextBranch(app);
        assertEquals(TaskInfo.TaskState.CLOSE, app.getTaskState());

        closedAgo(app, TaskInfo.BranchType.BRANCH1, 3601);
        pool.activateNextBranch(app);
        assertEquals(TaskInfo.TaskState.ACTIVITY, app.getTaskState());
        assertEquals(TaskInfo.BranchType.BRANCH2, app.getNowTaskBranch());
        assertEquals("Play", app.getCurTaskBranch().getAction_name());
        // Reading app1 again from the pool shows that activateNextBranch saved the change as well
        // as altering the object passed in.
        assertEquals(TaskInfo.BranchType.BRANCH2, task("app1").getNowTaskBranch());

        // app1 is closed on its last branch just now, and web1 has been closed on branch 1 for 121
        // s. With today's list and date saved, hasTaskData still finds a task.
        closedAgo(app, TaskInfo.BranchType.BRANCH2, 0);
        closedAgo(task("web1"), TaskInfo.BranchType.BRANCH1, 121);
        TaskCache.saveCurrentTasks(new ArrayList<>(Arrays.asList(task("app1"), task("web1"))));
        TaskCache.saveUpdateDate();
        assertTrue(pool.hasTaskData(1, "allTask", false));
    }

    @Test
    public void aTaskClosedOnItsLastBranchIsRevivedAtMostReliveTimes() {
        TaskInfo app = task("app1");
        // On its last branch, 3599 s after closing is too soon for a revival and 3601 s is enough.
        closedAgo(app, TaskInfo.BranchType.BRANCH2, 3599);
        pool.reLiveTask(app);
        assertEquals(TaskInfo.TaskState.CLOSE, app.getTaskState());

        // Closing the other three on their last branch with no time passed leaves app1 as the only
        // task getAvailableTasks can offer; that call also performs the revival.
        for (String id : Arrays.asList("web1", "follow1", "share1")) {
            closedAgo(task(id), task(id).getLastBranch(), 0);
        }
        closedAgo(app, TaskInfo.BranchType.BRANCH2, 3601);
        assertEquals(Arrays.asList("app1"), pool.collectTaskIds(pool.getAvailableTasks()));
        app = task("app1");
        assertEquals(TaskInfo.TaskState.ACTIVITY, app.getTaskState());
        assertEquals(TaskInfo.BranchType.BRANCH1, app.getNowTaskBranch());
        // Revival restarts at branch 1 and adds one to the revival count.
        assertEquals(1, app.getReLiveCount());

        // Even 7200 s later a second revival is refused, because the sample allows app1 only one.
        closedAgo(app, TaskInfo.BranchType.BRANCH2, 7200);
        pool.reLiveTask(app);
        assertEquals(TaskInfo.TaskState.CLOSE, app.getTaskState());
    }

    @Test
    public void mergeKeepsTheNewerVersionAndAddsNewTasks() {
        // The fetched web1 has version 2 and replaces the stored one. The fetched app1 leaves the
        // version unset, so the stored version 1 is kept. new1 is not in the pool and is appended
        // at the end.
        TaskInfo newer = new TaskInfo();
        newer.setId("web1");
        newer.setVersion(2);
        newer.setWeight(1);
        TaskInfo older = new TaskInfo();
        older.setId("app1");
        older.setWeight(1);
        TaskInfo added = new TaskInfo();
        added.setId("new1");
        added.setWeight(1);

        List<TaskInfo> merged = pool.mergeTaskLists(Arrays.asList(newer, older, added),
                new ArrayList<>(TaskCache.getAllTasks()));

        assertEquals(Arrays.asList("app1", "web1", "follow1", "share1", "new1"), pool.collectTaskIds(merged));
        assertEquals(2, merged.get(1).getVersion());
        assertEquals(1, merged.get(0).getVersion());
        // Reading web1 back from the pool shows that the merge result was also written to the
        // stored pool.
        assertEquals(2, task("web1").getVersion());
    }

    @Test
    public void followTasksAreCappedPerChannel() {
        List<TaskInfo> follows = new ArrayList<>();
        // Five follow tasks: the facebook ones are capped at one (the config's facebook limit) and
        // the youtube ones at two, in list order. The non-follow web1 passes through untouched.
        for (String[] spec : new String[][]{{"f1", "facebook_page"}, {"f2", "facebook"}, {"y1", "youtube_channel"},
                {"y2", "youtube"}, {"y3", "youtube_video"}}) {
            TaskInfo task = new TaskInfo();
            task.setId(spec[0]);
            TaskContent content = new TaskContent();
            content.setTasktype("follow");
            content.setTarget_feature(spec[1]);
            task.setTaskContentBean(content);
            follows.add(task);
        }
        follows.add(task("web1"));

        List<TaskInfo> kept = TaskFilter.getInstance().filterCommonTypes(follows);

        assertEquals(Arrays.asList("f1", "y1", "y2", "web1"), pool.collectTaskIds(kept));
        // The filter rewrites the first task's feature from facebook_page to facebook in place, on
        // the caller's object.
        assertEquals("facebook", follows.get(0).getTaskContentBean().getTarget_feature());
    }

    @Test
    public void tacticsAndCountsDecideWhoSeesATask() {
        TaskInfo app = task("app1");
        TaskInfo web = task("web1");
        // web1 is given a rule that needs com.demo.game installed; app1's sample tactics exclude
        // com.demo.blocked, as the third check shows.
        TaskTacticsBean wantsGame = new TaskTacticsBean();
        wantsGame.setPkgname_in("com.demo.game");
        web.setTaskTacticsBean(wantsGame);
        List<TaskInfo> both = Arrays.asList(app, web);

        // Before any install, web1's requirement fails and only app1 passes.
        assertEquals(Arrays.asList(app), TaskFilter.getInstance().filterByTactics(both));
        install("com.demo.game");
        assertEquals(Arrays.asList(app, web), TaskFilter.getInstance().filterByTactics(both));
        install("com.demo.blocked");
        assertEquals(Arrays.asList(web), TaskFilter.getInstance().filterByTactics(both));

        // With stored show counts of 5 for app1 and 4 for web1, app1 is dropped and web1 is kept,
        // so app1 reaches its show limit by 5 while web1's limit is above 4.
        TaskCountStore counts = new TaskCountStore();
        Map<String, Integer> shows = new HashMap<>();
        shows.put("app1", 5);
        shows.put("web1", 4);
        counts.setShowCounts(shows);
        SdkConfig.cacheHelper.put(TaskRuleManager.KEY_COUNT_STORE, counts);
        assertEquals(Arrays.asList(web), pool.filterByTaskRule(both));
    }

    @Test
    public void theDailyPickComesFromTheOpenTasksOfTheType() {
        // "web" picks web1; "read" has no open task and yields null instead of throwing;
        // "gameover" is app1's show location.
        TaskInfo picked = TaskCache.getTaskByType("web", null);
        assertEquals("web1", picked.getId());
        assertNull(TaskCache.getTaskByType("read", null));
        assertEquals("app1", TaskCache.getTaskByLocation("gameover").getId());
        assertNull(TaskCache.getTaskByLocation("unknown_place"));

        // With the daily maximum at 1, today's list holding only app1 and the stored update date
        // set to 0, the allTask pick for "more" returns null.
        AdTypeConfig control = pool.getTaskControl();
        control.setTaskMaxDaily(1);
        pool.setTaskControl(control);
        TaskCache.saveCurrentTasks(new ArrayList<>(Arrays.asList(task("app1"))));
        SdkConfig.cacheHelper.put(TaskCache.KEY_UPDATE_DATE, 0L);
        assertNull(TaskCache.getTaskByType("allTask", "more"));
    }
}
