package app.task;

import java.util.Locale;

/**
 * What the host tells the library about itself and the user's GDPR choice.
 */
public class SdkInfo {
    public static String language = Locale.getDefault().getLanguage();
    /** The domain whose img. host serves the GDPR pages. */
    public static String hostDomain;
    /** Spliced into the task-wall background image's url. */
    public static String icon;
    public static String adPubId;
    public static boolean gdprRestricted;
    public static int gdprMode;
    public static boolean agreePolicy;
    public static boolean confirmGdpr;
    public static boolean notifyOnConfirm;
}
