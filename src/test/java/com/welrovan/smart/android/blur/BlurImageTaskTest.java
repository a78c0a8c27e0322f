package com.welrovan.smart.android.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welrovan.smart.android.WallpaperChangedReceiver;
import com.welrovan.smart.android.diy.ThemeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlurImageTaskTest.WallpaperShadow.class)
public class BlurImageTaskTest {

    /**
     * Holds the wallpaper given to setBitmap and answers getDrawable with it. Robolectric 4.18.1's
     * own ShadowWallpaperManager can't load at sdk 35 (it names the API 36 class
     * WallpaperDescription) and its getDrawable is null.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        private Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = bitmap;
            return 1;
        }

        @Implementation
        protected Drawable getDrawable() {
            return wallpaper == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
        }
    }

    /** A w x h opaque bitmap, black left of the middle column, white from it on. */
    static Bitmap halfBlack(int w, int h) {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = i % w < w / 2 ? 0xff000000 : 0xffffffff;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    /** The pixels of row y that are neither black nor white. */
    static int softened(Bitmap b, int y) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, y);
            if (p != 0xff000000 && p != 0xffffffff) n++;
        }
        return n;
    }

    @Test
    public void taskSavesTheWallpaperAndASmallerSoftenedBlur() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperManager.getInstance(app).setBitmap(halfBlack(320, 470));
        BlurImageTask task = new BlurImageTask(app);
        assertEquals(BlurImageTask.BLUR_BITMAP_RESULT_SUCCESS, (int) task.execute().get());
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = BitmapFactory.decodeFile(ImageUtils.getWallpaperFilePath());
        Bitmap blur = BitmapFactory.decodeFile(ImageUtils.getBlurFilePath());
        assertEquals(320, saved.getWidth());
        assertEquals(470, saved.getHeight());
        assertEquals((int) (320 * ImageUtils.SCALE), blur.getWidth());
        assertEquals((int) (470 * ImageUtils.SCALE), blur.getHeight());
        assertEquals(0, softened(saved, 100));
        // The scaled edge is spread over BLUR_RADIUS pixels on each side.
        assertEquals(2 * ImageUtils.BLUR_RADIUS, softened(blur, 50));
        assertFalse(new java.io.File(ImageUtils.getTempBlurFilepath()).exists());
    }

    @Test
    public void loadingTheWallpaperLeavesTheResourceMetricsAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperManager.getInstance(app).setBitmap(halfBlack(320, 470));
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // The real display is taller than the app's area by a navigation bar.
        shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRealHeight(height + 48);
        new BlurImageTask(app);
        assertEquals(height, app.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void viewReachingPastTheRightEdgeStillGetsItsBlur() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperManager.getInstance(app).setBitmap(halfBlack(320, 470));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlurLayout view = new BlurLayout(activity, null);
        // As wide as the content, shifted 10 px right: its last 10 px lie past the content's edge.
        activity.setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        view.setTranslationX(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(320, ((View) view.getParent()).getWidth());
        assertEquals(160, view.getBlurBitmapNew().getWidth());
    }

    @Test
    public void blurKitSpreadsASharpEdgeOverTheRadius() {
        Bitmap src = halfBlack(40, 3);
        Bitmap out = BlurKit.blur(null, src, 4);
        // Columns 16..23 see both sides of the edge between 19 and 20; 15 and 24 see one side.
        assertEquals(8, softened(out, 1));
        assertEquals(0xff000000, out.getPixel(15, 1));
        assertEquals(0xffffffff, out.getPixel(24, 1));
        assertTrue(out.getPixel(19, 1) < out.getPixel(20, 1));
        assertEquals(0, softened(src, 1));
        assertEquals(0, softened(BlurKit.blur(null, src, 0), 1));
        src.recycle();
        assertNull(BlurKit.blur(null, src, 4));
        assertNull(BlurKit.blur(null, null, 4));
    }

    @Test
    public void themeWithoutAWallpaperFallsBackToTheSystemWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperManager.getInstance(app).setBitmap(halfBlack(320, 470));
        assertNull(ThemeProvider.getWallpaperOfPackage(app, "com.example.missing.theme"));
        // The app's own theme has no "wallpaper" drawable, so the task reads the system one.
        WallpaperChangedReceiver.mIsMyWallpaper = true;
        BlurImageTask task = new BlurImageTask(app);
        assertFalse(WallpaperChangedReceiver.mIsMyWallpaper);
        assertEquals(BlurImageTask.BLUR_BITMAP_RESULT_SUCCESS, (int) task.execute().get());
        assertEquals(320, BitmapFactory.decodeFile(ImageUtils.getWallpaperFilePath()).getWidth());
    }
}
