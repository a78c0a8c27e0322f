/*
 * Shows the settings screen, adding the main settings fragment on a fresh start. When ads are
 * enabled, it fills a bottom slot with a banner from a fallback chain: an AdMob adaptive banner if
 * allowed, InMobi when AdMob is skipped, throws during setup or fails to load, and Appnext when
 * InMobi fails; an Appnext error leaves the slot empty. onCreate() preloads an interstitial, and
 * on half of the back presses that return to the main screen, showAds() tries AdMob, then InMobi,
 * then a newly loaded Appnext one. Activity results and permission results are passed to the
 * fragment tagged tag_lockscreen, and onDestroy() releases the banner views.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.utils.InMobiManager;

import java.util.Random;

/**
 * Activity to control settings
 */
public class SettingsActivity extends Activity {

    public static String EXTRA_ID = "_EXTRA_RESID";

    private InterstitialAd mInterstitialAd;
    private BannerView appNextBanner;
    private Interstitial interstitialAd;
    private InMobiBanner bannerAd;
    private AdView inlineAdView;
    private FrameLayout adParent;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // On recreation the fragment manager restores the fragment itself, so adding it only on a
        // fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);

            FragmentTransaction t = getFragmentManager().beginTransaction();
            t.add(R.id.content_settings, new SettingsFragment(), "tag_main");
            t.commit();
        }

        // Both run on every onCreate(), including recreation.
        loadBanner();
        loadAd();
    }

    /**
     * Rounds instead of truncating: at density 2.75, 2 dp is 5.5 px and becomes 6.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    private void loadBanner() {
        adParent = findViewById(R.id.ad_parent);
        // Clears whatever an earlier attempt put in the slot, even when ads turn out to be
        // disabled.
        adParent.removeAllViews();

        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;

        // Static counter kept in ThemesActivity, bumped once per banner attempt whether or not
        // AdMob is then used.
        ThemesActivity.bannerCounter++;

        if ((LauncherApplication.SHOW_ADMOB()) && (ThemesActivity.shouldShowAdMobBanner())) {
            try {
                inlineAdView = new AdView(this);

                // The 2 dp padding and solid background form a frame around the AdMob banner; the
                // failure path makes the background transparent again.
                int ad_margin = dpToPx(2);
                adParent.setPadding(ad_margin, ad_margin, ad_margin, ad_margin);
                adParent.setBackgroundColor(0xFF00FF00);

                // The margin is passed so the adaptive width fits inside the padding just set.
                AdSize adSize = getAdSize(ad_margin);
                inlineAdView.setAdSize(adSize);
                inlineAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
                adParent.addView(inlineAdView);

                inlineAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        ThemesActivity.setAdMobBannerLoaded();
                    }


                    // On failure the slot is torn down and the chain moves to InMobi; the work is
                    // posted with runOnUiThread so the view changes happen on the UI thread.
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        ThemesActivity.setAdMobBannerError();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adParent.setBackgroundColor(Color.TRANSPARENT);
                                adParent.removeAllViews();
                                if (inlineAdView != null)
                                    inlineAdView.destroy();
                                inlineAdView = null;
                                loadInMobiBanner();
                            }
                        });
                    }
                });

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                inlineAdView.loadAd(adRequest);
                // A successful setup ends here, and InMobi is then reached only through the
                // failure callback; an exception during setup falls through to the InMobi call
                // below.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        loadInMobiBanner();
    }

    /**
     * Second link of the chain: a load failure destroys this banner, clears the field and moves on
     * to Appnext.
     */
    private void loadInMobiBanner() {
        adParent.removeAllViews();
        bannerAd = new InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER);
        bannerAd.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(inMobiBanner, status);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adParent.removeAllViews();
                        if (bannerAd != null)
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

        // Not the display density but the factor that stretches a 320x50 banner to the screen
        // width: on a 1080 px screen it is 3.375, giving 1080 by 168 px.
        float density = outMetrics.widthPixels / 320.0f;

        int width = (int) (320 * density);
        int height = (int) (50 * density);
        // InMobi takes the banner size in dp; the layout params below take pixels.
        bannerAd.setBannerSize((int) (width / outMetrics.density), (int) (height / outMetrics.density));

        // With a display density of 2.75, those pixels give setBannerSize() 392 by 61 dp, while
        // the view is still laid out at the full 1080 by 168 px.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);

        adParent.addView(bannerAd, flp);
        bannerAd.load();
    }


    /**
     * Last link: an error destroys the view and leaves the slot empty, with no further fallback; a
     * successful load needs no extra handling.
     */
    private void loadAppNextBanner() {
        adParent.removeAllViews();
        appNextBanner = new BannerView(this);
        appNextBanner.setPlacementId("YOUR_APPNEXT_BANNER_PLACEMENT_ID");
        appNextBanner.setBannerSize(BannerSize.BANNER);
        appNextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appNextBanner != null)
                            appNextBanner.destroy();
                        appNextBanner = null;
                        adParent.removeAllViews();
                    }
                });
            }

            @Override
            public void onAdLoaded(String bannerId, AppnextAdCreativeType adCreativeType) {
                super.onAdLoaded(bannerId, adCreativeType);
            }

        });

        // Removes the frame padding and colour, since this banner sits centred at its own size.
        adParent.setPadding(0, 0, 0, 0);
        adParent.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        adParent.addView(appNextBanner, flp);

        appNextBanner.loadAd(new BannerAdRequest());
    }

    /**
     * Width for the adaptive banner in dp: screen width minus both margins, divided by density,
     * truncated; a 1080 px screen with 6 px margins at density 2.75 gives 1068 / 2.75 = 388 dp.
     */
    private AdSize getAdSize(int ad_margin) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels - ad_margin * 2;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * A count of 1 means this press pops the last entry and returns to the main settings fragment,
     * so the title and up arrow are reset and an interstitial is tried half the time. With more
     * entries, the fragments that may come back into view are refreshed by hand before the pop.
     * With no entries, super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount();
        if (count == 1) {
            setTitle(R.string.title_cmm_setting);
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(false);
            }
            Random ran = new Random();
            if (ran.nextBoolean()) {
                showAds();
            }
        } else if (count > 1) {

            Fragment frag = getFragmentManager().findFragmentByTag("tag_hideapps");
            if (frag != null) {
                frag.onResume();
            }

            frag = getFragmentManager().findFragmentByTag("tag_hiddenapps");

            if (frag instanceof HiddenAppsFragment) {
                HiddenAppsFragment f = (HiddenAppsFragment) frag;
                f.reload();
            }

            frag = getFragmentManager().findFragmentByTag("tag_search");

            if (frag != null) {
                frag.onResume();
            }
        }
        super.onBackPressed();
    }

    /**
     * Results reach the lock screen fragment only while it is added under tag_lockscreen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LockSettingFragment frag = getLockSettingsFragment();
        if (frag != null) {
            if (frag.onActivityResultHandle(requestCode, resultCode, data)) {
                //TODO React if required
            }
        }
    }

    /**
     * Set once an AdMob interstitial is closed and never cleared here, so for the rest of this
     * activity's life showAds() goes straight to InMobi and Appnext.
     */
    private boolean isAdMobClosed = false;

    /**
     * Only preloads; nothing is shown until showAds(). The AdMob request needs both the AdMob
     * switch and ThemesActivity's approval, and its load outcome is reported back to
     * ThemesActivity.
     */
    public void loadAd() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;
        if (LauncherApplication.SHOW_ADMOB()) {
            if (ThemesActivity.shouldShowAdMobInterstitial()) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        ThemesActivity.setAdMobInterstitialError();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        isAdMobClosed = true;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        ThemesActivity.setAdMobInterstitialLoaded();
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        }
        // Initialised whenever ads are on, so showAds() can fall back to InMobi even when AdMob is
        // off.
        InMobiManager.instance().init(this);
    }


    /**
     * Tries sources in order and stops at the first that shows: the preloaded AdMob interstitial
     * if it loaded and none was closed yet, then InMobiManager if it reports showing one, then
     * Appnext.
     */
    private void showAds() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;
        if (!isAdMobClosed) {
            if (mInterstitialAd != null)
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    return;
                }
        }
        if (InMobiManager.instance().show(this))
            return;
        // The Appnext interstitial is not preloaded: on API 21 and above it is created and
        // requested here, and shown from its load callback.
        if (Build.VERSION.SDK_INT >= 21) {
            interstitialAd = new Interstitial(this, "YOUR_APPNEXT_INTERSTITIAL_PLACEMENT_ID");
            interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String bannerId, AppnextAdCreativeType adCreativeType) {
                    interstitialAd.showAd();
                }
            });
            interstitialAd.loadAd();
        }
    }


    /**
     * The cast assumes that whatever is tagged tag_lockscreen is a LockSettingFragment; the result
     * is null when no fragment has that tag.
     */
    LockSettingFragment getLockSettingsFragment() {
        FragmentManager fm = getFragmentManager();
        return (LockSettingFragment) fm.findFragmentByTag("tag_lockscreen");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LockSettingFragment frag = getLockSettingsFragment();
        if (frag != null)
            frag.onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
    }

    /**
     * Releases each banner that exists; fields already set to null by a failure path are skipped.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null)
            bannerAd.destroy();
        bannerAd = null;
        if (appNextBanner != null)
            appNextBanner.destroy();
        if (inlineAdView != null)
            inlineAdView.destroy();
        super.onDestroy();
    }
}
