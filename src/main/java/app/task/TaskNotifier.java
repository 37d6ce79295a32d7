/*
 * Shows a notification for the heaviest cached task of the given type. TaskPoolManager narrows the
 * full cache to that type, and TaskWeightComparator sorts the result heaviest first.
 * TaskNotificationHelper then builds the intent, pending intent and notification builder for the
 * first task and shows it. An empty cache, an empty filtered list or a null first entry ends the
 * method without a notification.
 */
package app.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Collections;
import java.util.List;

public class TaskNotifier {

    public static void notifyTask(Context context, String tag){
        List<TaskInfo> taskList = TaskCache.getAllTasks();
        if (taskList == null || taskList.size() <= 0){
            return;
        }
        List<TaskInfo> filterpacket = TaskPoolManager.getInstance().filterByType(taskList,tag);
        if (filterpacket == null || filterpacket.size() <= 0) {
            return;
        }
        // Sorts the filtered list in place, descending by weight; with weights 3, 8 and 5 the task
        // weighing 8 comes first.
        Collections.sort(filterpacket, new TaskWeightComparator());
        TaskInfo heaviestTask = filterpacket.get(0);
        if (heaviestTask == null){
            return;
        }

        Intent intent = TaskNotificationHelper.getInstance().createIntent(context, tag, heaviestTask);
        PendingIntent pendingIntent = TaskNotificationHelper.getInstance()
                .createPendingIntent(context, intent);
        NotificationCompat.Builder builder = TaskNotificationHelper.getInstance()
                .createBuilder(context, pendingIntent, heaviestTask);
        TaskNotificationHelper.getInstance().showNotification(context, builder);
    }

}
