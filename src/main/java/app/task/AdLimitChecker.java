package app.task;

import java.util.Map;

/**
 * Tells whether ads are limited now.
 */
public class AdLimitChecker {

    /**
     * True only when the config limits "all", the ad type or the location until a time still to
     * come.
     */
    public static boolean isLimited(Map<String, Long> config, String adType, String location) {
        if (config == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (String key : new String[]{"all", adType, location}) {
            Long until = key == null ? null : config.get(key);
            if (until != null && until > now) {
                return true;
            }
        }
        return false;
    }
}
