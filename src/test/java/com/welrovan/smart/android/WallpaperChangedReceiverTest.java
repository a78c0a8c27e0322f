/*
 * Checks the wallpaper-change path end to end. A broadcast makes the receiver run the blur task,
 * and the saved blur then becomes the Launcher's blur background. When no wallpaper can be read,
 * the existing blur file is left in place. The wallpaper shadow from BlurImageTaskTest makes
 * setBitmap store a real bitmap that getDrawable returns, and tearDown clears the news URL that
 * the first test sets.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import com.welrovan.smart.android.blur.BlurImageTaskTest;
import com.welrovan.smart.android.blur.BlurLayout;
import com.welrovan.smart.android.blur.ImageUtils;

import java.io.File;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlurImageTaskTest.WallpaperShadow.class)
public class WallpaperChangedReceiverTest {

    @After
    public void tearDown() {
        System.clearProperty("welrovan.news.url");
    }

    @Test
    public void wallpaperBroadcastGivesTheLauncherItsNewBlurredBackground() throws Exception {
        // Nothing listens there: the news page fails fast and stays out of the way.
        System.setProperty("welrovan.news.url", "http://127.0.0.1:9/news");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Bitmap wallpaper = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xff3366cc);
        // A 320 x 470 opaque bitmap; with the shadow in place, setBitmap stores it and getDrawable
        // hands it back to the task.
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        BlurLayout blurLayout = launcher.findViewById(R.id.launcher_blur);
        // Reset after setup, so the assertion below passes only if handling the broadcast sets the
        // flag again.
        Launcher.mIsWallpaperChanged = false;

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling delivers the broadcast on the main looper, so the blur task is queued before the
        // wait below.
        shadowOf(Looper.getMainLooper()).idle();
        // The blur task runs on AsyncTask's serial executor: waiting behind it waits for the task.
        FutureTask<Void> behind = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(behind);
        // get blocks until the marker task has run; the next idle then delivers the task's result
        // on the main thread, where the background is set.
        behind.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Launcher.mIsWallpaperChanged);
        // The saved blur file's size, not the live blur's (half the view's).
        Bitmap background = ((BitmapDrawable) blurLayout.getBackground()).getBitmap();
        // The expected size is (int)(320 * SCALE) by (int)(470 * SCALE), truncated by the cast
        // just as the saved file's dimensions are.
        assertEquals((int) (320 * ImageUtils.SCALE), background.getWidth());
        assertEquals((int) (470 * ImageUtils.SCALE), background.getHeight());
    }

    @Test
    public void unreadableWallpaperLeavesTheSavedBlurAlone() throws Exception {
        File blur = new File(ImageUtils.getBlurFilePath());
        // createNewFile returns false for a file that already exists, so this also requires that
        // no blur file is present beforehand.
        assertTrue(blur.createNewFile());
        // No wallpaper is set: the task can't be made, and the receiver doesn't throw.
        new WallpaperChangedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The empty file still existing shows the receiver did not delete it when no wallpaper was
        // available.
        assertTrue(blur.exists());
    }
}
