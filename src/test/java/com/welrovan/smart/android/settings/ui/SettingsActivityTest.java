/*
 * Exercises SettingsActivity's fragment pages, the lock switch's permission flow, the hidden-apps
 * list and the banner chain. start builds the activity and idles the main looper so queued
 * fragment transactions and banner callbacks have run. open then clicks a row on the root page and
 * idles again. Banner fill is controlled by static test switches on three request classes. After
 * each test, noFill turns these switches off and zeroes ThemesActivity's static banner timestamps,
 * so no state carries into the next test.
 */
package com.welrovan.smart.android.settings.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.welrovan.smart.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void noFill() throws Exception {
        // These switches are static, so one left on would make later tests see a filled banner.
        AdRequest.setFillForTest(false);
        InMobiAdRequestStatus.setFillForTest(false);
        AppnextError.setFillForTest(false);
        clearAdMobBannerThrottle();
    }

    /** ThemesActivity's AdMob banner throttle is static and outlives a test: cleared here. */
    private static void clearAdMobBannerThrottle() throws Exception {
        // Both fields are private statics, so they are reached by reflection; setting them to 0
        // clears any recorded banner time.
        for (String name : new String[]{"lastAdMobBannerAdTime", "lastAdMobBannerAdTimeError"}) {
            Field f = ThemesActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            // The target is null because the fields are static.
            f.setLong(null, 0L);
        }
    }

    private static SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Opens a page from its row on the root list. */
    private static SettingsActivity open(int row) {
        SettingsActivity activity = start();
        // The row ids belong to the root page's views, so the click only works after start has
        // idled that fragment into place.
        activity.findViewById(row).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pageGoesOnBackStackAndBackRestoresTitle() {
        SettingsActivity activity = start();
        FragmentManager fm = activity.getFragmentManager();
        // The root page is added under the tag "tag_main"; later pages replace it in
        // R.id.content_settings.
        assertTrue(fm.findFragmentByTag("tag_main") instanceof SettingsFragment);

        activity.findViewById(R.id.settings_lock_screen).performClick();
        shadowOf(getMainLooper()).idle();
        // One back-stack entry means the lock page was pushed with history rather than swapped in.
        assertEquals(1, fm.getBackStackEntryCount());
        assertTrue(fm.findFragmentById(R.id.content_settings) instanceof LockSettingFragment);
        assertEquals(activity.getString(R.string.settings_lock_screen), activity.getTitle().toString());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        activity.onBackPressed();
        // onBackPressed restores the root title and removes the up arrow, even though the fragment
        // pop is done separately below.
        assertEquals(activity.getString(R.string.title_cmm_setting), activity.getTitle().toString());
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Robolectric's Activity.onBackPressed only finishes; the framework's pop is done here.
        assertTrue(fm.popBackStackImmediate());
        assertTrue(fm.findFragmentById(R.id.content_settings) instanceof SettingsFragment);
    }

    @Test
    public void lockSwitchFollowsTheAnswers() {
        SettingsActivity activity = open(R.id.settings_lock_screen);
        ShadowActivity shadow = shadowOf(activity);
        Switch lock = (Switch) activity.getLockSettingsFragment().getView();
        SharedPreferences prefs = activity.getSharedPreferences(LockSettingFragment.PREFS, Activity.MODE_PRIVATE);

        // Drawing over other apps not allowed: the system's screen is asked for a result.
        lock.setChecked(true);
        // The overlay check failed, so the fragment started the system's overlay settings screen
        // for a result.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // The fragment does not claim a result with a different request code, and the switch stays
        // as the user set it.
        assertFalse(activity.getLockSettingsFragment().onActivityResultHandle(asked.requestCode + 1, Activity.RESULT_OK, null));
        assertTrue(lock.isChecked());
        // Back from it still refused: the switch and the stored choice go off.
        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lock.isChecked());
        assertFalse(prefs.getBoolean(LockSettingFragment.KEY_ENABLED, true));

        // Allowed now: the storage permission is asked; granted turns the lock on.
        ShadowSettings.setCanDrawOverlays(true);
        lock.setChecked(true);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant is passed to the activity's permission result handler, as the system would
        // deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(lock.isChecked());
        assertTrue(prefs.getBoolean(LockSettingFragment.KEY_ENABLED, false));
    }

    @Test
    public void hiddenAppsToggleAndReload() {
        SettingsActivity activity = open(R.id.settings_hidden_apps);
        HiddenAppsFragment page = (HiddenAppsFragment) activity.getFragmentManager().findFragmentByTag("tag_hiddenapps");
        ListView list = (ListView) page.getView();
        SharedPreferences prefs = activity.getSharedPreferences(HiddenAppsFragment.PREFS, Activity.MODE_PRIVATE);
        // The app's own two launcher entries (Launcher, Themes) make one row.
        assertEquals(1, list.getCount());

        // A click on row 0 checks it and stores the app's package name as the only hidden entry.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isItemChecked(0));
        assertEquals(Collections.singleton(activity.getPackageName()), prefs.getStringSet(HiddenAppsFragment.KEY_HIDDEN, null));

        // The stored set is emptied outside the fragment, so reload must read the preferences
        // again for the row to come out unchecked.
        prefs.edit().putStringSet(HiddenAppsFragment.KEY_HIDDEN, Collections.<String>emptySet()).commit();
        page.reload();
        assertFalse(list.isItemChecked(0));
    }

    /** The banner slot's content after the chain has answered; null for an empty slot. */
    private static View banner() throws Exception {
        clearAdMobBannerThrottle();
        // Each call builds a fresh activity after clearing the throttle, so every banner request
        // runs through the whole chain.
        FrameLayout slot = start().findViewById(R.id.ad_parent);
        return slot.getChildCount() == 0 ? null : slot.getChildAt(0);
    }

    @Test
    public void bannerChainStopsAtFirstFill() throws Exception {
        // With no fill anywhere, the slot stays empty.
        assertNull(banner());
        AppnextError.setFillForTest(true);
        // Fill is turned on from the last source to the first: AdRequest comes before
        // InMobiAdRequestStatus, which comes before AppnextError. Each newly filled source ahead
        // of the others takes the slot, which shows the chain stops at the first fill.
        assertTrue(banner() instanceof BannerView);
        InMobiAdRequestStatus.setFillForTest(true);
        assertTrue(banner() instanceof InMobiBanner);
        AdRequest.setFillForTest(true);
        assertTrue(banner() instanceof AdView);
    }
}
