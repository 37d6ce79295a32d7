package com.magic.lib.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the client of the maker's analytics server, which can't be had: it keeps each task
 * event it is given, in order, and logs it.
 */
public class DataAgent {
    /** Each event: enterType, eventType, page, taskId, targetId, taskType, adPubId. */
    public static final List<String[]> events = new ArrayList<>();

    public static synchronized void trackTaskEvent(String enterType, String eventType, String page, String taskId,
                                                   String targetId, String taskType, String adPubId) {
        String[] event = {enterType, eventType, page, taskId, targetId, taskType, adPubId};
        events.add(event);
        Log.d("DataAgent", "trackTaskEvent " + Arrays.toString(event));
    }
}
