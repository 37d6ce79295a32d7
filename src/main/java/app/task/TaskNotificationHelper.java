/*
 * Posts a notification for one task and sends its tap to WebActivity. Callers chain the four
 * methods in order: createIntent builds the launch intent carrying the task id, and
 * createPendingIntent wraps it. createBuilder then fills the title and text from the task content,
 * and showNotification makes sure the channel exists before posting.
 */
package app.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.magic.lib.R;
import com.magic.lib.task.ui.WebActivity;

/**
 * Builds and posts the notification of a pushed task; its tap opens the task in WebActivity.
 */
public class TaskNotificationHelper {
    /**
     * The builder and the channel both use this id, so they must stay the same for the
     * notification to land in the created channel.
     */
    private static final String CHANNEL_ID = "magic_task";
    /**
     * A fixed id, so posting a new task's notification replaces the one already shown.
     */
    private static final int NOTIFICATION_ID = 10086;
    private static final TaskNotificationHelper instance = new TaskNotificationHelper();

    public static TaskNotificationHelper getInstance() {
        return instance;
    }

    public Intent createIntent(Context context, String adType, TaskInfo task) {
        Intent intent = new Intent(context, WebActivity.class);
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adTypeKey", adType);
        intent.putExtra("singleTask", true);
        intent.putExtra("id", task.getId());
        intent.putExtra("enterType", TaskStatistics.toEnterTypeCode("oneTask"));
        return intent;
    }

    public PendingIntent createPendingIntent(Context context, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every call returns the same PendingIntent,
        // with its extras replaced by the latest intent.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public NotificationCompat.Builder createBuilder(Context context, PendingIntent pendingIntent, TaskInfo task) {
        TaskContent content = task.getTaskContentBean();
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.magic_task_notify)
                .setContentTitle(content.getTitle())
                .setContentText(content.getSdesc())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    public void showNotification(Context context, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so this can run on
            // every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.magic_task_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
