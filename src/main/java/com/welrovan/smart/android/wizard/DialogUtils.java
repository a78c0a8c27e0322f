/*
 * Offers a theme in a dialog and sends the user to its store page. The image urls are passed apart
 * from the theme and loaded in the background by ThemeUtils.loadImage; the positive button calls
 * openStore with the theme's package.
 */
package com.welrovan.smart.android.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class DialogUtils {

    /**
     * A dialog with the theme's name, icon and promo image; its button opens the theme's store page.
     */
    public static void showNewThemeDialog(Activity activity, ThemePojo theme, String urlIcon, String urlPromo) {
        // A dialog needs a live activity window, so nothing is shown once the activity is
        // finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.theme_new_dialog, null);
        ((TextView) view.findViewById(R.id.theme_new_name)).setText(theme.getName());
        // A null url leaves the placeholder in place.
        ThemeUtils.loadImage((ImageView) view.findViewById(R.id.theme_new_icon), urlIcon);
        ThemeUtils.loadImage((ImageView) view.findViewById(R.id.theme_new_promo), urlPromo);
        // The negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.theme_new_title)
                .setView(view)
                .setPositiveButton(R.string.theme_get, (dialog, which) -> openStore(activity, theme.getPackageName()))
                .setNegativeButton(R.string.btn_not_now, null)
                .show();
    }

    private static void openStore(Activity activity, String packageName) {
        try {
            // The market scheme needs an installed store app. Without one, startActivity throws
            // ActivityNotFoundException and the store's web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
