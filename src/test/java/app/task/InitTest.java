/*
 * Checks what TaskTestBase's setup leaves after TaskManager.init reads the sample store entry: the
 * parsed pool in sample order, per-task fields and branches, the task control config, and that
 * pool and config are also written to storage.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends TaskTestBase {

    @Test
    public void initLeavesTheParsedTasksAndConfigInTheStoredPool() {
        // The pool keeps the order of the sample data, so ids are compared as an ordered list
        // rather than as a set.
        List<TaskInfo> pool = TaskCache.getAllTasks();
        assertEquals(Arrays.asList("app1", "web1", "follow1", "share1"), TaskPoolManager.getInstance().collectTaskIds(pool));
        TaskInfo app = task("app1");
        assertEquals("pub_games", app.getAdPubId());
        assertEquals(TaskInfo.TaskState.INACTIVITY, app.getTaskState());
        assertEquals(2, app.getTaskContentBean().getTaskBranchBeans().size());
        assertEquals(TaskInfo.BranchType.BRANCH2, app.getLastBranch());
        assertEquals(100, app.getCurTaskBranch().getRewards_count());
        assertEquals("pub_media", task("follow1").getAdPubId());

        AdTypeConfig control = TaskPoolManager.getInstance().getTaskControl();
        assertEquals(3, control.getTaskMaxDaily());
        assertEquals(Integer.valueOf(1), control.getTaskFollowMaxMap().get("facebook"));
        // The base setup puts lastTaskTime at 0, so any configured delay counts as already passed.
        assertTrue(TaskFilter.getInstance().isDelayElapsed());

        // A second CacheHelper reads only what was written to storage, so these checks show init
        // saved both the pool and the config.
        CacheHelper restarted = new CacheHelper(activity);
        assertEquals(4, ((List<?>) restarted.get(TaskCache.KEY_POOL)).size());
        assertEquals(5, ((AdTypeConfig) restarted.get("taskControl")).getTaskMaxCount());
    }
}
