package app.task;

/**
 * The task types last asked for by each ad place, the list and the dialog.
 */
public class TaskTypeState {
    public static String interstitialTaskType;
    public static String bannerTaskType;
    public static String nativeTaskType;
    public static String listAdType;
    public static int listAdTypeId;
    public static String dialogAdType;
    public static int dialogAdTypeId;
    public static String dialogLocationType;
}
