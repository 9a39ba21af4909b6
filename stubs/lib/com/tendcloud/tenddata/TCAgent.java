package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TalkingData analytics SDK: records the events and pages it is given, sends nothing.
 */
public class TCAgent {
    public static final List<String> EVENTS = new ArrayList<>();

    public static void onEvent(Context context, String id) {
        EVENTS.add(id);
    }

    public static void onEvent(Context context, String id, String label) {
        EVENTS.add(id + "/" + label);
    }

    /**
     * The map is ignored here; TalkingData sends it with the event as its parameters.
     */
    public static void onEvent(Context context, String id, String label, Map<String, Object> map) {
        EVENTS.add(id + "/" + label);
    }

    public static void onPageStart(Context context, String page) {
        EVENTS.add("start:" + page);
    }

    public static void onPageEnd(Context context, String page) {
        EVENTS.add("end:" + page);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
