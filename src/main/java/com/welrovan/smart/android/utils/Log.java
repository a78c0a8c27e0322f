/*
 * Wraps Android logging and mirrors entries to Firebase Analytics as events. The level methods e,
 * i, v and d each send an event through logStack and then write to logcat under the same tag.
 * logStack and the four-argument e send only when LauncherApplication.LAUNCHER_SEND_STATS is on
 * and its analytics instance exists, so logcat output continues without analytics.
 */
package com.welrovan.smart.android.utils;

import android.os.Bundle;

import com.welrovan.smart.android.LauncherApplication;

public class Log {

    private static final String KEY_SCREEN = "screen";
    private static final String KEY_TAG = "tag";
    private static final String KEY_MESSAGE = "message";

    /**
     * Codes passed to logStack, where they only select the analytics event name.
     */
    private static final int TYPE_ERROR = 2;
    private static final int TYPE_INFO = 1;
    private static final int TYPE_SUCCESS = 2;
    private static final int TYPE_DEBUG = 7;
    private static final int TYPE_VERBOSE = 8;

    public static void e(String screen, String tag, String message) {
        // The analytics event comes first, then logcat; the logcat line is written even when stats
        // are off.
        Log.logStack(screen, tag, message, TYPE_ERROR);
        android.util.Log.e(tag, message);
    }

    public static void i(String screen, String tag, String message) {
        Log.logStack(screen, tag, message, TYPE_INFO);
        android.util.Log.i(tag, message);
    }


    public static void v(String screen, String tag, String message) {
        Log.logStack(screen, tag, message, TYPE_VERBOSE);
        android.util.Log.v(tag, message);
    }

    public static void d(String screen, String tag, String message) {
        Log.logStack(screen, tag, message, TYPE_DEBUG);
        android.util.Log.d(tag, message);
    }

    private static void logStack(String screenName, String tag, String message, int type) {
        // The flag gates sending, and the null check keeps a missing analytics instance from being
        // called.
        if (LauncherApplication.LAUNCHER_SEND_STATS && LauncherApplication.mFirebaseAnalytics != null) {
            String typeName = "";
            // The event name is the level word; for example, a call to i sends an event named INFO
            // with screen, tag and message parameters.
            if(type == TYPE_INFO){
                typeName = "INFO";
            } else if(type == TYPE_DEBUG){
                typeName = "DEBUG";
            } else if(type == TYPE_VERBOSE){
                typeName = "VERBOSE";
            } else if(type == TYPE_ERROR){
                typeName = "ERROR";
            } else if(type == TYPE_SUCCESS){
                typeName = "SUCCESS";
            }

            Bundle bundle = new Bundle();
            bundle.putString(KEY_SCREEN, screenName);
            bundle.putString(KEY_TAG, tag);
            bundle.putString(KEY_MESSAGE, message);
            LauncherApplication.mFirebaseAnalytics.logEvent(typeName, bundle);
        }
    }

    /**
     * Sends an EXCEPTION event with the method as tag and the message, and writes nothing to
     * logcat.
     */
    public static void e(String method, String message, String details, Exception exception) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if(LauncherApplication.mFirebaseAnalytics != null){
                Bundle bundle = new Bundle();
                bundle.putString(KEY_TAG, method);
                bundle.putString(KEY_MESSAGE, message);

                // The exception text is added under the key "long" only when both the exception
                // and its message are present.
                if(exception != null && exception.getMessage() != null){
                    bundle.putString("long", exception.getMessage());
                }
                LauncherApplication.mFirebaseAnalytics.logEvent("EXCEPTION", bundle);
            }
        }
    }

    public static void sendCrash(String message) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if(LauncherApplication.mFirebaseAnalytics != null){
                // Nothing is sent yet.
            }
        }
    }

    public static void w(String tag, String method, String message, Exception e) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if(LauncherApplication.mFirebaseAnalytics != null){
                // Nothing is sent yet.
            }
        }
    }

    public static void w(String tag, String method, String message) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if(LauncherApplication.mFirebaseAnalytics != null){
                // Nothing is sent yet.
            }
        }
    }
}
