/*
 * Asks the system's permission check about the running process's own pid and uid.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class TBLPermissionUtils {

    /**
     * True when this process holds the permission.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED gives false.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
