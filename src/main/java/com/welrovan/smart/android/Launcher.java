/*
 * Hosts the news page over a blurred wallpaper, handing the NewsLayout its lifecycle (create, show
 * on each resume, destroy) and answering its callbacks by opening the games page, a web search or
 * the settings. A local broadcast of ACTION_THEME_WALLPAPER_CHANGED makes the blur layer redraw;
 * its receiver is registered in onCreate and removed in onDestroy, so it lives exactly as long as
 * the activity.
 */
package com.welrovan.smart.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.blur.BlurLayout;
import com.welrovan.smart.android.news.IOnNewsLayoutListener;
import com.welrovan.smart.android.news.NewsLayout;
import com.welrovan.smart.android.settings.ui.SettingsActivity;

/**
 * The start (home) activity: the news page over the blurred wallpaper.
 */
public class Launcher extends Activity implements IOnNewsLayoutListener {

    /** Set once a wallpaper blur has finished (BlurImageTask). */
    public static boolean mIsWallpaperChanged = false;

    /**
     * Listened for only through LocalBroadcastManager, which delivers broadcasts within this
     * process.
     */
    public static final String ACTION_THEME_WALLPAPER_CHANGED = "com.welrovan.smart.android.action.THEME_WALLPAPER_CHANGED";
    private static final String PRO_PACKAGE = "com.welrovan.smart.android.pro";

    private NewsLayout newsLayout;
    private BlurLayout blurLayout;

    /** A finished blur redraws the background from the new wallpaper. */
    private final BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            blurLayout.updateBitmap();
        }
    };

    /** The games page, a setting whose default is the service's own address. */
    static String gamesUrl() {
        // A JVM system property of this name overrides the address; when it is unset the built-in
        // default is returned.
        return System.getProperty("welrovan.games.url", "https://www.gamezop.com/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        blurLayout = findViewById(R.id.launcher_blur);
        newsLayout = findViewById(R.id.launcher_news);
        newsLayout.create(this, this);
        // Registered after the views are found, since onReceive dereferences blurLayout.
        LocalBroadcastManager.getInstance(this).registerReceiver(wallpaperReceiver,
                new IntentFilter(ACTION_THEME_WALLPAPER_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        newsLayout.onShow();
    }

    @Override
    protected void onDestroy() {
        newsLayout.destroy();
        // Pairs with the registration in onCreate; a receiver left registered would keep this
        // destroyed activity reachable.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wallpaperReceiver);
        super.onDestroy();
    }

    @Override
    public boolean isProInstalled() {
        try {
            // A lookup with flags 0 only tests whether the pro package is installed;
            // NameNotFoundException means it is absent.
            getPackageManager().getPackageInfo(PRO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onSwitchToGameClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gamesUrl())));
    }

    @Override
    public void onSearchClicked() {
        startActivity(new Intent(Intent.ACTION_WEB_SEARCH));
    }

    @Override
    public void onSearchSetting() {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
