/*
 * Supplies BaseThemeDetailActivity with the theme to show, and fills a banner slot once the base
 * class reports its model as loaded. getThemeModel() takes the theme from a JSON intent extra,
 * else from a package name extra, else from the locally stored theme, and sets the screen title
 * from it. The banner tries InMobi first and falls back to Appnext when InMobi fails to load; an
 * Appnext error leaves the slot empty.
 */
package com.welrovan.smart.android.settings.ui;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class ThemeDetailActivity extends BaseThemeDetailActivity {

    private InMobiBanner bannerAd;
    private BannerView appNextBanner;

    private FrameLayout adParent;

    /**
     * Answers the base class's delete hook by closing the screen.
     */
    @Override
    protected void finishOnDelete() {
        finish();
    }

    @Override
    protected void onLoaded(AppModel model) {
        loadBanner();
    }

    @Override
    protected ThemePojo getThemeModel() {
        ThemePojo theme;
        // Any failure, from malformed JSON to a lookup that returns null (which makes getName()
        // throw), lands in the catch and yields null.
        try {

            // A JSON extra takes priority over a package extra, and the locally stored theme is
            // the default.
            if (getIntent().hasExtra("THEME")) {
                String json = getIntent().getStringExtra("THEME");
                theme = new ThemePojo(json);
            } else if (getIntent().hasExtra("theme_package")) {
                theme = ThemeUtils.get().getThemeByPackage(getApplicationContext(), getIntent().getStringExtra("theme_package"));
            } else {
                theme = LocalThemeManager.getMyTheme(getApplicationContext());
            }
            TextView tv = findViewById(R.id.title_detail);
            tv.setText(theme.getName());
            return theme;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The slot is cleared before the ads check, so with ads disabled the slot stays empty.
     */
    private void loadBanner() {
        adParent = findViewById(R.id.ad_parent);
        adParent.removeAllViews();

        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;

        loadInMobiBanner();
    }

    boolean set = false;

    @Override
    protected void onDestroy() {
        // Destroys whichever banners exist; bannerAd is already null if InMobi failed to load.
        if (bannerAd != null)
            bannerAd.destroy();
        if (appNextBanner != null)
            appNextBanner.destroy();
        appNextBanner = null;
        super.onDestroy();
    }

    private void loadInMobiBanner() {
        adParent.removeAllViews();
        // Sizing scales a 320x50 banner to the screen width, for example 1080 by 168 px on a 1080
        // px screen, and gives InMobi the same size in dp.
        bannerAd = new InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER);
        bannerAd.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(inMobiBanner, status);
                // Logs the status code and message before falling back, so failures show up in
                // logcat.
                Log.e("BANNER", status.getStatusCode()+" onAdLoadFailed "+status.getMessage());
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

        float density = outMetrics.widthPixels / 320.0f;

        int width = (int) (320 * density);
        int height = (int) (50 * density);
        // InMobi takes the banner size in dp; the layout params below take pixels.
        bannerAd.setBannerSize((int) (width / outMetrics.density), (int) (height / outMetrics.density));

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);

        adParent.addView(bannerAd, flp);
        bannerAd.load();
    }


    /**
     * Fallback banner with its own placement id, centred at its natural size; an error clears the
     * slot with no further fallback.
     */
    private void loadAppNextBanner() {
        adParent.removeAllViews();
        appNextBanner = new BannerView(this);
        appNextBanner.setPlacementId("YOUR_APPNEXT_THEME_BANNER_PLACEMENT_ID");
        appNextBanner.setBannerSize(BannerSize.BANNER);
        appNextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                runOnUiThread(() -> {
                    if (appNextBanner != null)
                        appNextBanner.destroy();
                    appNextBanner = null;
                    adParent.removeAllViews();
                });
            }

            @Override
            public void onAdLoaded(String bannerId, AppnextAdCreativeType adCreativeType) {
                super.onAdLoaded(bannerId, adCreativeType);
            }

        });

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        adParent.addView(appNextBanner, flp);

        appNextBanner.loadAd(new BannerAdRequest());
    }
}
