/*
 * Shows one theme's detail screen and lets the user uninstall its package. onCreate asks the
 * subclass for the theme through getThemeModel, looks up the installed app with AppModel.load
 * (null when the package is not installed) and hands that result to onLoaded. A tap on delete
 * starts the system uninstaller and sets mDeleting. onResume then looks the package up again and
 * calls finishOnDelete once it is gone. If the uninstall is cancelled, the screen stays open and
 * the check repeats on each later resume.
 */
package com.welrovan.smart.android.theme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * One theme: its name (title_detail, set by the subclass), promo image, a delete button when it is
 * installed, and ad_parent. Without a theme it finishes.
 */
public abstract class BaseThemeDetailActivity extends Activity {

    private ThemePojo mTheme;
    private boolean mDeleting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_detail);
        mTheme = getThemeModel();
        if (mTheme == null) {
            finish();
            return;
        }
        AppModel model = AppModel.load(this, mTheme.getPackageName());
        ImageView promo = findViewById(R.id.theme_detail_promo);
        // With a null promo url this only shows the placeholder, which the installed app's icon
        // then replaces.
        ThemeUtils.loadImage(promo, mTheme.getUrlPromo());
        if (mTheme.getUrlPromo() == null && model != null) {
            promo.setImageDrawable(model.getIcon());
        }
        // The app's own theme is not offered for deletion.
        View delete = findViewById(R.id.theme_detail_delete);
        // The button is shown only for an installed package that is not this app's own.
        delete.setVisibility(model != null && !getPackageName().equals(model.getPackageName()) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + mTheme.getPackageName())));
                // Set only after startActivity returned without throwing, so without an
                // uninstaller onResume does nothing.
                mDeleting = true;
            } catch (ActivityNotFoundException e) {
                android.util.Log.w("ThemeDetail", "no uninstaller: " + e);
            }
        });
        onLoaded(model);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the uninstaller: finishes once the package is gone.
        if (mDeleting && AppModel.load(this, mTheme.getPackageName()) == null) {
            mDeleting = false;
            finishOnDelete();
        }
    }

    protected abstract void finishOnDelete();

    protected abstract void onLoaded(AppModel model);

    protected abstract ThemePojo getThemeModel();
}
