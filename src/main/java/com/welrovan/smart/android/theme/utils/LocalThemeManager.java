package com.welrovan.smart.android.theme.utils;

import android.content.Context;

import com.welrovan.smart.android.R;

/**
 * The theme in use. Nothing in the app applies another theme, so it is always the app's own.
 */
public class LocalThemeManager {

    public static ThemePojo getMyTheme(Context context) {
        return new ThemePojo(context.getString(R.string.theme_default_name), context.getPackageName(), null, null);
    }
}
