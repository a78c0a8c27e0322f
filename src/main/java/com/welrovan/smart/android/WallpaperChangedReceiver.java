package com.welrovan.smart.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.blur.BlurImageTask;
import com.welrovan.smart.android.utils.Log;

/**
 * Receives android.intent.action.WALLPAPER_CHANGED (registered by LauncherApplication) and saves
 * the new wallpaper and its blurred copy in the background.
 */
public class WallpaperChangedReceiver extends BroadcastReceiver {

    /**
     * Set before a theme's own wallpaper is applied, so BlurImageTask reads the theme's wallpaper
     * (of mWallpaperPackage, or of the theme in use when null) instead of the system one. Both are
     * reset by the task once read.
     */
    public static boolean mIsMyWallpaper;
    public static String mWallpaperPackage;

    /**
     * The task reads the wallpaper right here. When it can't be read (no wallpaper, or no storage
     * permission) the old files stay and the app goes on.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new BlurImageTask(context).execute();
        } catch (RuntimeException e) {
            Log.e("WallpaperChangedReceiver", "onReceive", "wallpaper not readable: " + e);
        }
    }
}
