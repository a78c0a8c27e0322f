/*
 * Runs the theme collection screen and layers advertising and a theme recommendation on top of it.
 * When the platform requires it, onCreate first asks for storage permission, and init runs only
 * once permission is granted. init then prepares an interstitial chain (AdMob first, Appnext as
 * fallback) that is shown on every second returned activity result. onStart may show an app-open
 * ad, and contentLoaded is held back until it closes before a banner chain runs (AdMob, then
 * InMobi, then Appnext). Static timestamps shared by all instances in the process throttle AdMob
 * requests after success or failure.
 */
package com.welrovan.smart.android.settings.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.core.callbacks.OnAdClosed;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.gcm.ThemeNotificationReceiver;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.AppOpenManager;
import com.welrovan.smart.android.utils.InMobiManager;
import com.welrovan.smart.android.utils.PermisssionUtils;
import com.welrovan.smart.android.wizard.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ThemesActivity extends ThemesCollectionActivity {

    protected static final String TAG = "ThemesActivity";

    /**
     * Zero means no AdMob interstitial has loaded yet, so the first check sees a huge elapsed time
     * and allows a request.
     */
    private static long lastAdMobInterstitialAdTime = 0L;
    private static long lastAdMobInterstitialAdTimeError = 0L;

    /**
     * An error takes priority: after a failure at time T this returns false until T+300000 ms
     * (five minutes). Otherwise, after a load at time T it returns false until T+120000 ms (two
     * minutes).
     */
    static boolean shouldShowAdMobInterstitial() {
        if (lastAdMobInterstitialAdTimeError > 0) {
            return (System.currentTimeMillis() - lastAdMobInterstitialAdTimeError) > (5 * 60 * 1000);
        }
        return (System.currentTimeMillis() - lastAdMobInterstitialAdTime) > (2 * 60 * 1000);
    }

    /**
     * Clearing the error time lets shouldShowAdMobInterstitial fall back to the two-minute success
     * window.
     */
    static void setAdMobInterstitialLoaded() {
        lastAdMobInterstitialAdTimeError = 0;
        lastAdMobInterstitialAdTime = System.currentTimeMillis();
    }

    static void setAdMobInterstitialError() {
        lastAdMobInterstitialAdTimeError = System.currentTimeMillis();
    }

    /**
     * Tracks banner requests separately from interstitials, using the same five-minute error and
     * two-minute success windows.
     */
    private static long lastAdMobBannerAdTime = 0;
    private static long lastAdMobBannerAdTimeError = 0L;

    static boolean shouldShowAdMobBanner() {
        if (lastAdMobBannerAdTimeError > 0) {
            return (System.currentTimeMillis() - lastAdMobBannerAdTimeError) > (5 * 60 * 1000);
        }
        return (System.currentTimeMillis() - lastAdMobBannerAdTime) > (2 * 60 * 1000);
    }

    static void setAdMobBannerLoaded() {
        lastAdMobBannerAdTime = System.currentTimeMillis();
        lastAdMobBannerAdTimeError = 0;
    }

    static void setAdMobBannerError() {
        lastAdMobBannerAdTimeError = System.currentTimeMillis();
    }

    private com.appnext.banners.BannerView appNextBanner;

    private Interstitial interstitial = null;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView inlineAdView;

    private boolean isAdMobClosed = false;

    /**
     * Starts at 1, so the first result makes it 2 and triggers an ad. The second result makes it 3
     * and skips, and the third makes it 4 and triggers again: every other returned result.
     */
    private int count = 1;

    private InMobiBanner bannerAd;
    private SharedPreferences mPreferences;
    private FrameLayout adParent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        count++;

        if (count % 2 == 0) {
            // Tries to show a ready interstitial; if none can be shown, asks Appnext to fetch one
            // so a later attempt has an ad.
            if (Utilities.isNetworkAvailable(this)) {
                if(!show()){
                    load();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(interstitial != null)
        interstitial.destroy();

        if(bannerAd != null)
        bannerAd.destroy();

        if(inlineAdView != null)
            inlineAdView.destroy();

        if (appNextBanner != null) {
            appNextBanner.destroy();
        }
        appNextBanner = null;

        // Closes any app-open ad tied to this activity so it does not outlive the screen.
        Application application = getApplication();
        if (application instanceof LauncherApplication) {
            ((LauncherApplication) application).dismissOpenAd();
        }
        super.onDestroy();
    }

    private void initInterstitials() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;
        // AdMob is requested only when the shared timestamps allow it; otherwise the InMobi
        // manager is initialised and Appnext is loaded directly.
        if(LauncherApplication.SHOW_ADMOB() && shouldShowAdMobInterstitial()) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError i) {
                    super.onAdFailedToLoad(i);

                    // Recording the failure blocks further AdMob interstitial requests for five
                    // minutes across all instances.
                    setAdMobInterstitialError();

                    // Listener callbacks may arrive off the UI thread. The finishing check avoids
                    // building a new Appnext ad for an activity that is going away.
                    ThemesActivity.this.runOnUiThread(() -> {
                        if(!isFinishing()){
                            loadOther();
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    setAdMobInterstitialLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Once set, this flag stays true for this instance, so show() never offers the
                    // AdMob interstitial again and moves on to the other networks.
                    isAdMobClosed = true;
                    ThemesActivity.this.runOnUiThread(() -> {
                        if(!isFinishing()){
                            loadOther();
                        }
                    });
                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            InMobiManager.instance().init(this);
            loadOther();
        }
    }

    /**
     * Replaces any earlier Appnext interstitial in the field. Only this newest one is later
     * destroyed in onDestroy.
     */
    private void loadOther() {
        interstitial = new Interstitial(this, "YOUR_APPNEXT_INTERSTITIAL_PLACEMENT_ID");
        interstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                // Reloading on close keeps an ad ready for the next show() call.
                interstitial.loadAd();
            }
        });
        interstitial.setOrientation("portrait");
        interstitial.setBackButtonCanClose(true);
        interstitial.loadAd();
    }

    /**
     * Set only when the permission helper reports that it launched a request. onResume reads it
     * after the system dialog returns.
     */
    private boolean permissionRequested = false;

    /**
     * Counts contentLoaded calls against app-open ads. A value below 2 means the open ad may still
     * be offered or is pending.
     */
    private int counting = 1;

    private void requestPermission() {
        if (!PermisssionUtils.shouldAskPermission()) {
            return;
        }
        // The dialog cannot be dismissed by tapping outside, so the user must either continue to
        // the system request or choose "not now", which closes the activity.
        new AlertDialog.Builder((ThemesActivity.this))
                .setTitle(R.string.permission_dialog_title_other)
                .setCancelable(false)
                .setMessage(R.string.permission_desc_storage)
                .setPositiveButton(R.string.btn_continue,
                        (dialog, which) -> {
                            if (PermisssionUtils.onWallpaperPermission(ThemesActivity.this)) {
                                permissionRequested = true;
                            }
                        })
                .setNegativeButton(R.string.btn_not_now,
                        (dialog, which) -> finish()
                )
                .create()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first so that later resumes do not re-run init or finish.
        if (permissionRequested) {
            permissionRequested = false;
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PermisssionUtils.shouldAskPermission()) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Returning here defers init until onResume confirms the grant, so the views and
                // ads are not set up without storage access.
                requestPermission();
                return;
            }
        }

        init();
    }

    @Override
    protected void init() {
        super.init();

        // Preferences in the "_theme" file hold the recommendation dialog timestamp and the set of
        // packages already recommended.
        mPreferences = getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE);

        ThemeNotificationReceiver.initNotification(this, 0);

        // May be null until the layout from super.init is in place. onStart checks it before
        // offering the open ad.
        adParent = findViewById(R.id.ad_parent);

        initInterstitials();
    }

    private boolean openAdShowing = false;

    @Override
    protected void onStart() {
        super.onStart();

        // Activities launched with this extra skip the app-open ad. onLoadCompleted skips the
        // recommendation dialog for them too.
        if(getIntent().hasExtra("from_theme")){
            return;
        }

        // Example: with no open ad shown, counting stays 1 and the first contentLoaded raises it
        // to 2, so later onStart calls skip this block.
        if(adParent != null && counting < 2) {
            Application application = getApplication();
            if (!(application instanceof LauncherApplication)) {
                return;
            }

            ((LauncherApplication) application).showOpenAd(new AppOpenManager.OnAdDismissListener() {
                @Override
                public void onAdDismissed() {
                    contentLoaded();
                }

                @Override
                public void adShowed(boolean adAdded) {
                    openAdShowing = adAdded;
                    if (adAdded) {
                        // Dropping to 0 makes the next contentLoaded raise it only to 1, so
                        // content stays held until onAdDismissed calls contentLoaded again and
                        // raises it to 2.
                        counting--;
                    }
                }

                @Override
                public Activity getActivity() {
                    return ThemesActivity.this;
                }
            });
        }
    }

    @Override
    protected void contentLoaded() {
        counting++;
        // While an open ad covers the screen, the parent content handling and the banner wait; the
        // dismissal callback re-enters this method.
        if(openAdShowing && counting < 2){
            return;
        }

        super.contentLoaded();

        loadBanner();
    }

    /**
     * Example: 2 dp at density 2.75 gives 5.5, which rounds to 6 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    static int bannerCounter = 0;

    private void loadBanner() {
        // Clearing the container first keeps repeated calls from stacking banners.
        adParent.removeAllViews();

        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;

        bannerCounter++;

        if(LauncherApplication.SHOW_ADMOB() && shouldShowAdMobBanner()) {
            try {
                inlineAdView = new com.google.android.gms.ads.AdView(this);

                int padding = dpToPx(2);
                adParent.setPadding(padding, padding, padding, padding);
                // The padding and background form a frame around the AdMob banner.
                // loadAppNextBanner resets both.
                adParent.setBackgroundColor(Color.GREEN);

                com.google.android.gms.ads.AdSize adSize = getAdSize(padding);
                // Set the ad size and ad unit ID on the AdView.
                inlineAdView.setAdSize(adSize);
                inlineAdView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");

                adParent.addView(inlineAdView);

                inlineAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        setAdMobBannerLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // Blocks AdMob banner requests for five minutes, then falls back to InMobi
                        // on the UI thread after removing the failed view.
                        setAdMobBannerError();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adParent.removeAllViews();

                                if (inlineAdView != null) {
                                    inlineAdView.destroy();
                                }
                                inlineAdView = null;

                                loadInMobiBanner();
                            }
                        });
                    }
                });

                // Load an ad.
                inlineAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        loadInMobiBanner();
    }

    private void loadInMobiBanner() {
        adParent.removeAllViews();
        bannerAd = new InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER);

        // A failed InMobi load destroys the banner and moves on to Appnext, the last step in the
        // chain.
        bannerAd.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(inMobiBanner, status);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adParent.removeAllViews();
                        if(bannerAd != null)
                        bannerAd.destroy();
                        bannerAd = null;
                        loadAppNextBanner();
                    }
                });
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Scales a 320x50 banner to the screen width. Example: 1080 px wide gives a factor of
        // 3.375, a width of 1080 and a height of 168 after truncation.
        float density = outMetrics.widthPixels / 320.0f;
        int width = (int) (320.0f * density);
        int height = (int) (density * 50.0f);


        bannerAd.setBannerSize(width, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        adParent.addView(bannerAd, params);
        bannerAd.load();
    }

    private void loadAppNextBanner() {
        adParent.removeAllViews();

        appNextBanner = new com.appnext.banners.BannerView(this);
        appNextBanner.setPlacementId("YOUR_APPNEXT_BANNER_PLACEMENT_ID");
        appNextBanner.setBannerSize(com.appnext.banners.BannerSize.BANNER);

        appNextBanner.setBannerListener(new com.appnext.banners.BannerListener() {
            @Override
            public void onError(com.appnext.core.AppnextError error) {
                super.onError(error);

                // Appnext is the last fallback, so on error the slot is left empty.
                runOnUiThread(() -> {
                    if(appNextBanner != null)
                    appNextBanner.destroy();
                    appNextBanner = null;
                    adParent.removeAllViews();
                });
            }

            @Override
            public void onAdLoaded(String placementID, com.appnext.core.AppnextAdCreativeType adCreativeType) {
                super.onAdLoaded(placementID, adCreativeType);
            }
        });

        // Clears the padding and green frame that the AdMob path may have set on the shared
        // container.
        adParent.setPadding(0, 0, 0, 0);
        adParent.setBackgroundColor(0);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL
        );

        adParent.addView(appNextBanner, layoutParams);
        appNextBanner.loadAd(new BannerAdRequest());
    }

    /**
     * Converts the usable width back to dp. Example: 1080 px, density 2.75 and 6 px padding give
     * 12 px total padding, (1080-12)/2.75 = 388.36, truncated to 388 dp.
     */
    private com.google.android.gms.ads.AdSize getAdSize(int padding) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The padding applies on both the left and right sides, so it is doubled before being
        // subtracted.
        padding *= 2;

        int adWidth = (int) ((widthPixels - padding) / density);

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void load() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;

        // Requests a new ad only when one is not already loaded; a null interstitial means init
        // never reached loadOther.
        if (interstitial != null && !interstitial.isAdLoaded()) {
            interstitial.loadAd();
        }
    }

    boolean statusBarColorSet = false;

    @Override
    protected void onLoadCompleted(boolean animate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Applied once per instance on API 23 and later: dark status bar icons over a light
            // grey bar.
            if (!statusBarColorSet) {
                statusBarColorSet = true;
                //change statusbar slightly lighter color
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(0xfff0f0f0);
            }
        }

        if(getIntent().hasExtra("from_theme") || isDestroyed() || isFinishing()){
            return;
        }

        // A zero value means this is the first run. The time is stored and no dialog is shown
        // until more than 86400000 ms (24 hours) have passed.
        long time = mPreferences.getLong("time_theme_dialog", 0);
        if (time == 0) {
            mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis()).apply();
        } else if (System.currentTimeMillis() - time > 86400000) {
            if (Utilities.isNetworkAvailable(this)) {
                // Copies the saved set into a mutable list, which is passed to the theme lookup
                // and extended with each theme shown.
                List<String> packages = new ArrayList<>(mPreferences.getStringSet("packages_recommeded", new TreeSet<>()));
                ThemeUtils.get().getRecommendTheme(getApplicationContext(), packages, pojo -> {
                    // The timestamp is refreshed only when a theme that is not installed is shown;
                    // otherwise the 24-hour check passes again on the next load.
                    if(!pojo.isInstalled()) {
                        packages.add(pojo.getPackageName());
                        DialogUtils.showNewThemeDialog(ThemesActivity.this, pojo,
                                pojo.getUrlIcon(), pojo.getUrlPromo());
                        mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis())
                                .putStringSet("packages_recommeded", new HashSet<>(packages)).apply();
                    }
                });

            }
        }
    }

    /**
     * Tries the networks in a fixed order: AdMob (until it has been closed once), then the InMobi
     * manager, then Appnext. It returns true as soon as one shows.
     */
    private boolean show() {
        if(!isAdMobClosed && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }

        if(InMobiManager.instance().show(this)){
            return true;
        }

        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.showAd();
            return true;
        } else {
            Log.i(TAG, "Unable to show interstitial ad content, InterstitialAd instance is null.");
        }
        return false;
    }
}
