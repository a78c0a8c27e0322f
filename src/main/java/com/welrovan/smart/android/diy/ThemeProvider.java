package com.welrovan.smart.android.diy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.welrovan.smart.android.blur.BlurLayout;

/**
 * Reads resources of installed theme packages.
 */
public class ThemeProvider {

    /**
     * The drawable named "wallpaper" of the installed package pkg, as a bitmap. Null when the
     * package is missing, has no such drawable, or the drawable has no size.
     */
    public static Bitmap getWallpaperOfPackage(Context context, String pkg) {
        if (context == null || pkg == null) {
            return null;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(pkg);
            int id = res.getIdentifier("wallpaper", "drawable", pkg);
            if (id == 0) {
                return null;
            }
            return BlurLayout.drawableToBitmap(res.getDrawable(id, null));
        } catch (Exception e) {
            return null;
        }
    }
}
