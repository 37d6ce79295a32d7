package app.task;

import android.text.TextUtils;

import com.magic.lib.R;

import org.json.JSONObject;

/**
 * Reads the language parts of the task data, and the default names.
 */
public class TaskJsonUtils {

    /**
     * The object for SdkInfo.language, else for langStr, else the object itself; null when the
     * json cannot be read.
     */
    public static JSONObject getLangJson(String json, String langStr) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject lang = TextUtils.isEmpty(SdkInfo.language) ? null : object.optJSONObject(SdkInfo.language);
            if (lang == null && !TextUtils.isEmpty(langStr)) {
                lang = object.optJSONObject(langStr);
            }
            return lang != null ? lang : object;
        } catch (Exception e) {
            Logger.error("getLangJson error:" + e.getMessage());
            return null;
        }
    }

    public static String getDefaultName() {
        return SdkConfig.context.getString(R.string.magic_reward_name);
    }

    public static String getDefaultTitle() {
        return SdkConfig.context.getString(R.string.magic_task_title);
    }
}
