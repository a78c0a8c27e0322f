package com.cyratra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * The SDK's own preferences.
 */
public class TBLSharedPrefUtil {

    private static final String PREFS_NAME = "tbl_sdk_prefs";
    private static final String KEY_LAST_CRASH_MESSAGE = "last_crash_message";
    private static final String KEY_LAST_CRASH_STACK_TRACE = "last_crash_stack_trace";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The message and stack trace of the last crash Kibana accepted; nulls when none is stored.
     */
    public static Pair<String, String> getLastCrashDetected(Context context) {
        SharedPreferences prefs = prefs(context);
        return new Pair<>(prefs.getString(KEY_LAST_CRASH_MESSAGE, null), prefs.getString(KEY_LAST_CRASH_STACK_TRACE, null));
    }

    /**
     * Written at once (commit), since the process is about to end after a crash.
     */
    public static void setLastCrashDetected(Context context, String message, String stackTrace) {
        prefs(context).edit()
                .putString(KEY_LAST_CRASH_MESSAGE, message)
                .putString(KEY_LAST_CRASH_STACK_TRACE, stackTrace)
                .commit();
    }
}
