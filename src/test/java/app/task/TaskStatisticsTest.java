/*
 * Checks the event rows that TaskStatistics hands to DataAgent. Each row is seven strings in the
 * layout listed on TaskTestBase.events. One test reports a start from the task wall, one runs
 * every lifecycle report in order, and one covers the page events and the fallbacks used when a
 * task's publisher id is empty or no task is given.
 */
package app.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.magic.lib.data.DataAgent;
import com.magic.lib.task.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskStatisticsTest extends TaskTestBase {

    /**
     * Returns the newest event; callers must have reported at least one, or the index is -1 and
     * get throws.
     */
    private String[] last() {
        return DataAgent.events.get(DataAgent.events.size() - 1);
    }

    @Test
    public void aStartFromTheWallIsSentWithItsCodes() {
        Intent intent = new Intent(activity, WebActivity.class).putExtra("enterType", "offer")
                .putExtra("adTypeKey", "allTask").putExtra("id", "taskList");
        WebActivity wall = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        TaskInfo app = task("app1");
        // Building the wall reports events of its own (the wall test counts eight), so the list is
        // cleared before the report under test.
        DataAgent.events.clear();

        TaskStatistics.reportStart(wall, app);

        assertArrayEquals(new String[]{"1", "3", "0", "app1", "com.demo.game", "1", "pub_games"}, last());
        // reportStart copies the wall's enter type "offer" onto the task, while the row's first
        // field is "1".
        assertEquals("offer", app.getEnterType());
    }

    @Test
    public void lifecycleReportsCarryTheirEventTypes() {
        TaskInfo web = task("web1");
        web.setEnterType("102");
        TaskStatistics.reportInstall(web);
        TaskStatistics.reportRunning(web);
        TaskStatistics.reportOpenWebUrl(web);
        TaskStatistics.reportOpenTarget(web);
        TaskStatistics.reportComplete(web);
        TaskStatistics.reportRewards(web);
        TaskStatistics.reportOpenBrowser(web);
        TaskStatistics.reportOpenSystemBrowser(web);
        TaskStatistics.reportClose(web);
        // There is one row per call in call order, and each carries the enter type "102" set on
        // the task above.
        String[] types = {"5", "6", "7", "8", "9", "10", "12", "13", "14"};
        assertEquals(types.length, DataAgent.events.size());
        for (int i = 0; i < types.length; i++) {
            assertArrayEquals(new String[]{"102", types[i], "0", "web1", "https://www.example.com/sale", "2", "pub_media"},
                    DataAgent.events.get(i));
        }
    }

    @Test
    public void pageReportsAndFallbacks() {
        // follow1's publisher id is blanked, so each row falls back to the static SdkInfo.adPubId.
        // That value is reset at the end because it is static state that outlives the test.
        SdkInfo.adPubId = "pub_host";
        TaskInfo follow = task("follow1");
        follow.setAdPubId("");
        TaskStatistics.reportSingleTask(follow, "sdk_native");
        assertArrayEquals(new String[]{"101", "1", "4", "follow1", "", "6", "pub_host"}, last());
        TaskStatistics.reportDetailPage(null, follow);
        assertArrayEquals(new String[]{"0", "3", "11", "follow1", "", "6", "pub_host"}, last());
        TaskStatistics.reportCopyMessage(null, follow);
        assertArrayEquals(new String[]{"0", "4", "3", "follow1", "", "6", "pub_host"}, last());
        // Events not tied to a task carry "11111" as the task id and null in the fields a task
        // would fill.
        TaskStatistics.reportGameWindowEvent("Pre_ClickOffer");
        assertArrayEquals(new String[]{"0", "203", "0", "11111", null, null, "pub_host"}, last());
        TaskStatistics.reportTaskListClose("unknown", "0");
        assertArrayEquals(new String[]{"0", "14", "0", "11111", null, "0", "pub_host"}, last());
        SdkInfo.adPubId = null;
    }
}
