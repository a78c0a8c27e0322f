/*
 * Exercises ThemesActivity under Robolectric: the storage-permission dialog, a theme catalogue
 * served by a MockWebServer, the banner chain that falls through ad networks, the interstitial on
 * return from a theme, the daily recommendation dialog, and the wait behind the app-open ad. setUp
 * routes the catalogue URL to the server and clears static primitive state of AppOpenManager and
 * ThemesActivity. tearDown turns every fill switch off and refills the catalogue permits. Tests
 * hold the catalogue back by draining the semaphore and releasing a permit later. waitFor polls in
 * real time while advancing the main looper, because the HTTP answer comes from another thread.
 */
package com.welrovan.smart.android.settings.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.utils.AppOpenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    /**
     * The order is Ocean, Forest, Sunset: list position 1 is Forest, and the recommendation test
     * relies on Sunset being the only theme left.
     */
    private static final String CATALOGUE = "{\"themes\":[" + theme("Ocean") + "," + theme("Forest") + ","
            + theme("Sunset") + "]}";

    @Rule
    public final MockWebServer server = new MockWebServer();
    /** Each catalogue answer takes a permit: a test drains them to hold the catalogue back. */
    private final Semaphore catalogue = new Semaphore(100);
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The package is "t." plus the lowercased name, so "Forest" gives "t.forest", which is matched
     * against installed packages and the recommended set.
     */
    private static String theme(String name) {
        return "{\"name\":\"" + name + "\",\"package\":\"t." + name.toLowerCase() + "\",\"icon\":\"img/"
                + name + ".png\",\"promo\":\"img/p.png\"}";
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Other paths get a 404 and take no permit, so only catalogue requests can be held
                // back.
                if (!"/v1/themes.json".equals(request.getPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                // This blocks the server's thread, not the main looper, so a drained semaphore
                // delays the answer while the activity keeps running.
                catalogue.acquire();
                return new MockResponse().setBody(CATALOGUE);
            }
        });
        // Sets the property to the server's catalogue URL so the request reaches the dispatcher
        // above.
        System.setProperty("welrovan.themes.url", server.url("/v1/themes.json").toString());
        // The ad throttles are static: each test starts from a fresh process's state.
        for (Class<?> c : new Class<?>[]{AppOpenManager.class, ThemesActivity.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final primitive fields are reset: booleans become false and the
                // rest get a boxed 0. Final and object fields are left as they are.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false : (Object) 0);
                }
            }
        }
    }

    @After
    public void tearDown() {
        AdRequest.setFillForTest(false);
        InMobiAdRequestStatus.setFillForTest(false);
        AppnextError.setFillForTest(false);
        // Adds permits back before the rule shuts the server down, so a dispatcher thread still
        // blocked in acquire can return.
        catalogue.release(100);
    }

    /**
     * Without granted permissions, setup makes the activity show its permission dialog instead of
     * the list.
     */
    private ActivityController<ThemesActivity> start(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(ThemesActivity.class).setup();
    }

    /**
     * This tries at most 300 rounds, each a 10 ms real sleep plus 20 ms of looper time, for about
     * 3 s of wall time. The final idle runs callbacks posted by the step that met the condition,
     * such as ad loads started once the list fills.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Being visible is not enough; at least one row must be laid out, which happens only after the
     * catalogue is parsed.
     */
    private static boolean filled(Activity activity) {
        ListView list = activity.findViewById(R.id.theme_list);
        return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
    }

    private static ViewGroup ads(Activity activity) {
        return activity.findViewById(R.id.ad_parent);
    }

    @Test
    public void withoutPermissionNotNowFinishes() {
        ThemesActivity activity = start(false).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button finishes the activity before the theme layout is ever set, so the
        // list lookup returns null.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.theme_list));
    }

    @Test
    public void grantedAfterContinueShowsCatalogueThenBanner() throws Exception {
        AdRequest.setFillForTest(true);
        InMobiAdRequestStatus.setFillForTest(true);
        AppnextError.setFillForTest(true);
        // Draining before start keeps the catalogue from arriving, so the banner slot can be
        // checked as empty before the content arrives.
        catalogue.drainPermits();
        ActivityController<ThemesActivity> controller = start(false);
        ThemesActivity activity = controller.get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button asks for the permission. Granting it and then pausing and resuming
        // stands for returning from the system prompt.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();

        // No banner is placed while the catalogue is still held back.
        assertEquals(0, ads(activity).getChildCount());
        catalogue.release();
        waitFor(() -> filled(activity));
        // AdMob fills first, so the chain stops there.
        assertEquals(1, ads(activity).getChildCount());
        assertTrue(ads(activity).getChildAt(0) instanceof AdView);
    }

    @Test
    public void bannerFallsThroughToTheFirstThatFills() throws Exception {
        // Only the Appnext family fills, so the Google and InMobi banners fail and the chain ends
        // on BannerView.
        AppnextError.setFillForTest(true);
        ThemesActivity activity = start(true).get();
        waitFor(() -> filled(activity));
        assertEquals(1, ads(activity).getChildCount());
        assertTrue(ads(activity).getChildAt(0) instanceof BannerView);
    }

    @Test
    public void bannerSlotStaysEmptyWhenNothingFills() throws Exception {
        ThemesActivity activity = start(true).get();
        waitFor(() -> filled(activity));
        // With every family failing, the chain adds nothing and the slot stays empty.
        assertEquals(0, ads(activity).getChildCount());
    }

    @Test
    public void themeInTheListOpensItsDetail() throws Exception {
        ThemesActivity activity = start(true).get();
        waitFor(() -> filled(activity));
        ListView list = activity.findViewById(R.id.theme_list);
        // Position 1 is Forest. Rebuilding the started intent into a detail activity shows that
        // the package travels with it.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), intent.getComponent().getClassName());
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        assertEquals("Forest", ((TextView) detail.findViewById(R.id.title_detail)).getText().toString());
    }

    @Test
    public void returnFromAThemeShowsAnInterstitialWhoseCloseLoadsAppnext() throws Exception {
        // Google fills for the interstitial and Appnext fills for the load started when it closes.
        // InMobi stays off.
        AdRequest.setFillForTest(true);
        AppnextError.setFillForTest(true);
        ThemesActivity activity = start(true).get();
        waitFor(() -> filled(activity));
        ListView list = activity.findViewById(R.id.theme_list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Android hands a result back only to a request code of 0 or more.
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(detail.requestCode >= 0);
        // A cancelled result stands for coming back from the detail screen. The idle runs the show
        // that the interstitial posts.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();

        // AdMob's interstitial was shown; closing it hands on to Appnext, which loads.
        assertTrue(InterstitialAd.closeShownForTest());
        shadowOf(getMainLooper()).idle();
        // Reads the activity's private Appnext interstitial to see whether closing the AdMob one
        // started its load.
        Field appnext = ThemesActivity.class.getDeclaredField("interstitial");
        appnext.setAccessible(true);
        assertTrue(((Interstitial) appnext.get(activity)).isAdLoaded());
    }

    @Test
    public void recommendationAfterADaySkipsInstalledAndEarlierThemes() throws Exception {
        // The last dialog time is set 25 hours back, past one day. Ocean is already recommended
        // and Forest is installed, leaving Sunset, which is then added to the stored set.
        SharedPreferences prefs = app.getSharedPreferences("_theme", Context.MODE_PRIVATE);
        prefs.edit().putLong("time_theme_dialog", System.currentTimeMillis() - 25 * 3600_000L)
                .putStringSet("packages_recommeded", Collections.singleton("t.ocean")).commit();
        shadowOf(app.getPackageManager()).addPackage("t.forest");
        start(true);
        // The dialog appears only after the catalogue arrives, so this waits for it rather than
        // checking right after start.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.theme_new_name);
        assertEquals("Sunset", name.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("t.ocean", "t.sunset")), prefs.getStringSet("packages_recommeded", null));
    }

    @Test
    public void contentShowsOnlyAfterTheOpenAdIsDismissed() throws Exception {
        // Only the Google family fills, so the app-open ad loads while the first activity starts.
        AdRequest.setFillForTest(true);
        ThemesActivity first = start(true).get(); // its start loads the open ad
        waitFor(() -> filled(first));
        // Holds the second activity's catalogue back so the open ad can be dismissed before any
        // content exists.
        catalogue.drainPermits();
        // Starting a second activity lets AppOpenManager show the ad it loaded, which the log line
        // confirms.
        ThemesActivity second = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(l -> l.msg.equals("Will show ad.")));

        // Shown, then dismissed before the catalogue came: still waiting for the content.
        AppOpenAd.dismissShownForTest();
        shadowOf(getMainLooper()).idle();
        // Dismissing the ad alone must not reveal content: the progress stays visible until the
        // catalogue arrives.
        assertEquals(View.VISIBLE, second.findViewById(R.id.theme_progress).getVisibility());
        // Releasing one permit lets the held catalogue answer, and the list then fills.
        catalogue.release();
        waitFor(() -> filled(second));
    }
}
