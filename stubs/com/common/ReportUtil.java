package com.common;

// Stand-in for the report service: logs the report.
public class ReportUtil {

    public static void report(String event) {
        LogUtil.d("ReportUtil", event);
    }
}
