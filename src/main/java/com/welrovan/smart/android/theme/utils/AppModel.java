package com.welrovan.smart.android.theme.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * The installed app that a theme is: its package, label and icon.
 */
public class AppModel {

    private final String mPackage;
    private final String mLabel;
    private final Drawable mIcon;

    private AppModel(String packageName, String label, Drawable icon) {
        mPackage = packageName;
        mLabel = label;
        mIcon = icon;
    }

    /**
     * The installed app of the package, or null when it is not installed.
     */
    public static AppModel load(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return new AppModel(packageName, pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getPackageName() {
        return mPackage;
    }

    public String getLabel() {
        return mLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
