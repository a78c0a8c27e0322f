package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class TBLBuildUtils {

    /**
     * True when the host app is debuggable (built for debug).
     */
    public static boolean isHostAppInDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
