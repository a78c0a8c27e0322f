/*
 * Formats the present moment as a UTC ISO 8601 timestamp with milliseconds.
 */
package com.cyratra.android.utils.network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TBLKibanaUtils {

    /**
     * The current time in UTC as ISO 8601, e.g. "2024-05-01T12:30:00.000Z".
     */
    public static String getISO8601currentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without this the hours would follow the device zone while the literal Z still claimed
        // UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
