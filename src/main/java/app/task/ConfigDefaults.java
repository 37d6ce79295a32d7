package app.task;

import java.util.Map;

/**
 * Defaults and overrides of the task config.
 */
public class ConfigDefaults {
    /** Date format of the daily update date, e.g. 20261216. */
    public static final String DATE = "yyyyMMdd";

    public enum TimeUnits {MINUTES}

    /** Target features counted as one follow channel. */
    public static class FollowFeatures {
        public static final String[] facebook = {"facebook", "facebook_page", "facebook_group", "facebook_like"};
        public static final String[] googlePlus = {"googleplus", "googleplus_page", "googleplus_community"};
        public static final String[] youtube = {"youtube", "youtube_channel", "youtube_video"};
    }

    /** The enter type codes that TaskStatistics.toEnterTypeCode returns. */
    public static final String[] enterTypes = {"0", "1", "2", "3", "4", "5", "6", "7", "101", "102", "103"};

    /** When set, rewards come from the data or the cache; the values below override the data's. */
    public static boolean rewardsOverride = true;
    public static int rewardsCount;
    public static String rewardsIcon;
    public static double rewardsRate;
    public static String rewardsName;

    public static int maxTaskCount = 20;
    public static int maxTaskDaily = 10;
    /** When the task delay started, in ms. */
    public static long lastTaskTime;
    /** Ad limits: "all", an ad type or a location, to the time in ms until which it is limited. */
    public static Map<String, Long> adLimitConfig;
}
