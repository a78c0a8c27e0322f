package com.cyratra.android.utils;

import android.view.ViewGroup;

public class TBLMonitorUtils {

    /**
     * A layout size as text: "MATCH_PARENT", "WRAP_CONTENT", else the number of pixels.
     */
    public static String sizeToString(int size) {
        switch (size) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                return "MATCH_PARENT";
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                return "WRAP_CONTENT";
            default:
                return String.valueOf(size);
        }
    }
}
