package com.cyratra.android.utils;

import android.util.Log;

/**
 * The SDK's log: writes to logcat at or above the level set with setLogLevel (android.util.Log
 * levels; WARN until changed).
 */
public class TBLLogger {

    private static int sLogLevel = Log.WARN;

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void d(String tag, String message) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (sLogLevel <= Log.WARN) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, message);
        }
    }
}
