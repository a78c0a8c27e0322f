package com.welrovan.smart.android.theme.utils;

import android.content.pm.PackageManager;

import com.welrovan.smart.android.LauncherAppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One theme of the catalogue: {"name":..,"package":..,"icon":..,"promo":..}. The image urls are
 * absolute once the catalogue has resolved them; they are null for a theme without images.
 */
public class ThemePojo {

    private final String mName;
    private final String mPackage;
    private final String mUrlIcon;
    private final String mUrlPromo;

    public ThemePojo(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mName = o.optString("name", o.getString("package"));
        mPackage = o.getString("package");
        mUrlIcon = o.optString("icon", null);
        mUrlPromo = o.optString("promo", null);
    }

    ThemePojo(String name, String packageName, String urlIcon, String urlPromo) {
        mName = name;
        mPackage = packageName;
        mUrlIcon = urlIcon;
        mUrlPromo = urlPromo;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackage;
    }

    public String getUrlIcon() {
        return mUrlIcon;
    }

    public String getUrlPromo() {
        return mUrlPromo;
    }

    /**
     * Whether the theme's package is installed on this device.
     */
    public boolean isInstalled() {
        try {
            LauncherAppState.getInstance().getContext().getPackageManager().getPackageInfo(mPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The JSON that {@link #ThemePojo(String)} reads back (the THEME extra).
     */
    public String toJson() {
        try {
            return new JSONObject().put("name", mName).put("package", mPackage)
                    .putOpt("icon", mUrlIcon).putOpt("promo", mUrlPromo).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
