package com.welrovan.smart.android;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrovan.smart.android.news.NewsLayout;
import com.welrovan.smart.android.utils.AppOpenManager;

/**
 * The application: sets up analytics, the app state, the wallpaper receiver and the content SDK,
 * and holds the one AppOpenManager that ThemesActivity asks for open ads.
 */
public class LauncherApplication extends Application {

    /** When set, utils.Log also sends its lines as analytics events. */
    public static boolean LAUNCHER_SEND_STATS = true;
    public static FirebaseAnalytics mFirebaseAnalytics;

    private AppOpenManager appOpenManager;

    public static boolean LAUNCHER_SHOW_ADS() {
        return BuildConfig.SHOW_ADS;
    }

    public static boolean SHOW_ADMOB() {
        return BuildConfig.SHOW_ADMOB;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        LauncherAppState.getInstance().setContext(this);

        // The wallpaper broadcast comes from the system, so the receiver is exported (a flag
        // that API 33 and later require for a runtime receiver).
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new WallpaperChangedReceiver(), filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(new WallpaperChangedReceiver(), filter);
        }

        NewsLayout.initTaboola();
        appOpenManager = new AppOpenManager(this);
    }

    public void showOpenAd(AppOpenManager.OnAdDismissListener dismissListener) {
        appOpenManager.showOpenAd(dismissListener);
    }

    public void dismissOpenAd() {
        appOpenManager.hideAd();
    }
}
