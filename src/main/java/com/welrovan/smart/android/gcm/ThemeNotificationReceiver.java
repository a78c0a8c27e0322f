/*
 * Turns a broadcast naming a theme package into a tappable notification that opens that theme's
 * detail screen. onReceive drops intents without the package extra, then through initNotification
 * makes sure the channel exists and cancels the previous notification before posting a new one
 * under the same fixed id, so at most one such notification is shown. The text falls back to the
 * raw package name when ThemeUtils finds no theme for it.
 */
package com.welrovan.smart.android.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.ui.ThemeDetailActivity;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * Receives com.welrovan.smart.android.action.NEW_THEME with extra "theme_package" and posts a
 * notification that opens ThemeDetailActivity for that package.
 */
public class ThemeNotificationReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "themes";
    public static final int NOTIFICATION_ID = 0;

    /**
     * Sets up the theme channel (Android 8.0+) and clears the theme notification of that id.
     */
    public static void initNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; creating one whose id already exists adds no
        // second channel, so calling this on every broadcast is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.theme_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.cancel(id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkg = intent.getStringExtra("theme_package");
        if (pkg == null) {
            return;
        }
        initNotification(context, NOTIFICATION_ID);
        ThemePojo theme = ThemeUtils.get().getThemeByPackage(context, pkg);
        // NEW_TASK lets the activity start from this broadcast context, which is not an activity.
        Intent open = new Intent(context, ThemeDetailActivity.class).putExtra("theme_package", pkg)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE exists from API 23 on; FLAG_UPDATE_CURRENT with the fixed request code 0
        // reuses one PendingIntent, its extra replaced by the newest package.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        Notification notification = builder.setSmallIcon(R.drawable.theme_placeholder)
                .setContentTitle(context.getString(R.string.theme_new_title))
                .setContentText(theme != null ? theme.getName() : pkg)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
