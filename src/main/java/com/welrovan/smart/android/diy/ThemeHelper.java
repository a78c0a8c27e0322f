package com.welrovan.smart.android.diy;

import android.content.Context;
import android.graphics.Bitmap;

import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;

/**
 * Answers questions about the theme in use.
 */
public class ThemeHelper {

    private static final ThemeHelper INSTANCE = new ThemeHelper();

    public static ThemeHelper get() {
        return INSTANCE;
    }

    /**
     * The wallpaper of the theme in use, or null before the application exists or when the theme
     * has none.
     */
    public Bitmap getThemeWallpaper() {
        Context context = LauncherAppState.getInstance().getContext();
        if (context == null) {
            return null;
        }
        ThemePojo theme = LocalThemeManager.getMyTheme(context);
        return theme == null ? null : ThemeProvider.getWallpaperOfPackage(context, theme.getPackageName());
    }
}
