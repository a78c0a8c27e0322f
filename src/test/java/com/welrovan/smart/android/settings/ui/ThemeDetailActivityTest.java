/*
 * Drives ThemeDetailActivity under Robolectric with an intent that may carry a "theme_package"
 * extra, and checks the title, the delete button and when the activity finishes itself. The shadow
 * package manager installs and deletes a package between pause/resume cycles, so the test sees how
 * the activity reacts when the theme disappears.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null package leaves the extra out entirely rather than putting an empty value. setup()
     * runs create, start and resume, so views can be looked up as soon as this returns.
     */
    private ActivityController<ThemeDetailActivity> open(String themePackage) {
        Intent intent = new Intent(app, ThemeDetailActivity.class);
        if (themePackage != null) {
            intent.putExtra("theme_package", themePackage);
        }
        return Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup();
    }

    private static String title(ThemeDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_detail)).getText().toString();
    }

    @Test
    public void installedThemeByPackageFinishesOnceDeleted() {
        // The label shown as the title comes from nonLocalizedLabel, so the assertion below
        // expects "Moss" for package "t.moss".
        PackageInfo info = new PackageInfo();
        info.packageName = "t.moss";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "t.moss";
        info.applicationInfo.nonLocalizedLabel = "Moss";
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityController<ThemeDetailActivity> controller = open("t.moss");
        ThemeDetailActivity activity = controller.get();
        assertEquals("Moss", title(activity));

        // Clicking delete starts the system uninstall intent, whose data is a package: URI built
        // from the theme's package name.
        activity.findViewById(R.id.theme_detail_delete).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:t.moss", delete.getDataString());
        // A pause/resume cycle stands for coming back from the uninstaller. With the package still
        // installed the activity stays open; only the resume after deletePackage makes it finish.
        controller.pause().resume();
        assertFalse(activity.isFinishing());
        shadowOf(app.getPackageManager()).deletePackage("t.moss");
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExtraShowsTheThemeInUse() {
        // With no extra, the detail shows the theme in use, "Default", and hides delete because
        // that theme cannot be removed here.
        ThemeDetailActivity activity = open(null).get();
        assertEquals("Default", title(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.theme_detail_delete).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownPackageFinishes() {
        // A package that is not installed makes the activity finish during setup itself.
        assertTrue(open("t.unknown").get().isFinishing());
    }
}
