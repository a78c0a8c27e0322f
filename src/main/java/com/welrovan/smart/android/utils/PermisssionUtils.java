/*
 * Requests, on Android 6.0 and later, whichever of READ and WRITE external storage is not yet
 * granted, both in one request under REQUEST_STORAGE. The activity's onRequestPermissionsResult
 * gets the answer with that code.
 */
package com.welrovan.smart.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermisssionUtils {

    public static final int REQUEST_STORAGE = 101;

    /**
     * Runtime permissions apply from Android 6.0 (API 23).
     */
    public static boolean shouldAskPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Asks for the storage permissions not yet granted; true when it asked.
     */
    public static boolean onWallpaperPermission(Activity activity) {
        if (!shouldAskPermission()) {
            return false;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // False here and before API 23 means nothing was asked, so the caller can go on at
            // once.
            return false;
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_STORAGE);
        return true;
    }
}
