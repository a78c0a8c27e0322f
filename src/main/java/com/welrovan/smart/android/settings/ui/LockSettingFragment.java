package com.welrovan.smart.android.settings.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.welrovan.smart.android.R;

/**
 * The lock-screen page: one switch. Turning it on asks, through the activity, for drawing over
 * other apps (the system's settings screen, for a result) and then for reading the wallpaper
 * (READ_EXTERNAL_STORAGE); the choice is stored as on only when both are there, and a refusal
 * turns the switch off again. SettingsActivity hands the answers on to the two *Handle methods.
 */
public class LockSettingFragment extends Fragment {

    static final String PREFS = "lock_screen";
    static final String KEY_ENABLED = "lock_screen_enabled";
    static final int REQUEST_OVERLAY = 4101;
    static final int REQUEST_STORAGE = 4102;

    private Switch mSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSwitch = new Switch(getActivity());
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        mSwitch.setPadding(pad, pad, pad, pad);
        mSwitch.setText(R.string.settings_lock_screen_switch);
        mSwitch.setChecked(isEnabled());
        mSwitch.setOnCheckedChangeListener((button, on) -> {
            // Set back by setLock(): nothing more to do.
            if (on == isEnabled())
                return;
            if (on)
                enable();
            else
                setLock(false);
        });
        return mSwitch;
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsFragment.showPage(getActivity(), R.string.settings_lock_screen);
    }

    private SharedPreferences prefs() {
        return getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    private void setLock(boolean on) {
        prefs().edit().putBoolean(KEY_ENABLED, on).apply();
        if (mSwitch != null)
            mSwitch.setChecked(on);
    }

    /** Asks for the first missing permission, or stores the lock as on when none is missing. */
    private void enable() {
        Activity activity = getActivity();
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            setLock(true);
        }
    }

    /**
     * Whether the result was this page's: the return from the overlay settings screen. That screen
     * gives no result code, so whether drawing over other apps is allowed now is asked again.
     */
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_OVERLAY || getActivity() == null)
            return false;
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getActivity()))
            enable();
        else
            setLock(false);
        return true;
    }

    public void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE || getActivity() == null)
            return;
        setLock(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
