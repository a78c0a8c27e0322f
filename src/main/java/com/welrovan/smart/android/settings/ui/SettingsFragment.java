package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.R;

/**
 * Root of the settings (tag "tag_main" in SettingsActivity): one row per page. A row puts its page
 * in place of this list, on the back stack; back at the root SettingsActivity restores the title.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_main, container, false);
        v.findViewById(R.id.settings_hidden_apps).setOnClickListener(row -> open(new HiddenAppsFragment(), "tag_hiddenapps"));
        v.findViewById(R.id.settings_lock_screen).setOnClickListener(row -> open(new LockSettingFragment(), "tag_lockscreen"));
        return v;
    }

    private void open(Fragment page, String tag) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_settings, page, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Called by each page when it resumes: its title and the up arrow (also after the activity is
     * recreated, which brings back the page but not the title).
     */
    static void showPage(Activity activity, int titleRes) {
        if (activity == null)
            return;
        activity.setTitle(titleRes);
        if (activity.getActionBar() != null)
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
