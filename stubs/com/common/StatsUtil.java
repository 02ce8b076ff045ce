package com.common;

// Stand-in for the statistics service: logs the event.
public class StatsUtil {

    public static void onEvent(String event) {
        LogUtil.d("StatsUtil", event);
    }
}
