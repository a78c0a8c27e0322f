package com.welrovan.smart.android.settings.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrovan.smart.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's launchable apps, one checked row per package that the launcher hides. The hidden
 * packages are a string set in the preferences file "hidden_apps"; a tap toggles a row.
 */
public class HiddenAppsFragment extends Fragment implements AdapterView.OnItemClickListener {

    static final String PREFS = "hidden_apps";
    static final String KEY_HIDDEN = "hidden_packages";

    private ListView mList;
    private final List<String> mPackages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setOnItemClickListener(this);
        reload();
        return mList;
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsFragment.showPage(getActivity(), R.string.settings_hidden_apps);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the launchable apps (MAIN/LAUNCHER, sorted by label, one row per package) and the
     * hidden set again.
     */
    public void reload() {
        Context context = getActivity();
        if (mList == null || context == null)
            return;
        PackageManager pm = context.getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(launchable, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        List<String> labels = new ArrayList<>();
        mPackages.clear();
        for (ResolveInfo app : apps) {
            String pkg = app.activityInfo.packageName;
            if (mPackages.contains(pkg))
                continue;
            mPackages.add(pkg);
            labels.add(app.loadLabel(pm).toString());
        }
        // setAdapter clears the checks, so they are set after it.
        mList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, labels));
        Set<String> hidden = prefs(context).getStringSet(KEY_HIDDEN, Collections.<String>emptySet());
        for (int i = 0; i < mPackages.size(); i++)
            mList.setItemChecked(i, hidden.contains(mPackages.get(i)));
    }

    /** The list has already toggled the row's check; the preferences follow it. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences prefs = prefs(getActivity());
        // The set handed out by SharedPreferences must not be changed in place.
        Set<String> hidden = new HashSet<>(prefs.getStringSet(KEY_HIDDEN, Collections.<String>emptySet()));
        if (mList.isItemChecked(position))
            hidden.add(mPackages.get(position));
        else
            hidden.remove(mPackages.get(position));
        prefs.edit().putStringSet(KEY_HIDDEN, hidden).apply();
    }
}
