/*
 * A view that draws a darkened, blurred image of the wallpaper as its background and fades in or
 * out when blur is toggled. blur picks the source in this order: the saved blur file from
 * ImageUtils when present, then on pre-Lollipop devices a downscaled wallpaper crop, otherwise the
 * part of the wallpaper behind this view inside the activity content, blurred by BlurKit. The
 * result is held through a weak reference. invalidate and dispatchDraw rebuild it whenever that
 * reference is null or cleared. Each source path adds a translucent black fill.
 */
package com.welrovan.smart.android.blur;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * 模糊虚化背景的视图
 */
public class BlurLayout extends View {

    /**
     * Fraction applied to sizes before blurring. For example, the legacy path turns a 1080x1920
     * screen into a 540x960 bitmap.
     */
    public static final float DEFAULT_DOWNSCALE_FACTOR = 0.5f;
    public static final int DEFAULT_BLUR_RADIUS = 18;


    private boolean isEnabled = false;
    /**
     * Weak, so the collector may clear it. A cleared cache triggers a rebuild in invalidate and
     * dispatchDraw.
     */
    private WeakReference<Bitmap> mBitmapCache;
    private float mDownscaleFactor;
    private int mBlurRadius;

    private Animator animator;

    public BlurLayout(Context context) {
        super(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDownscaleFactor = DEFAULT_DOWNSCALE_FACTOR;
        mBlurRadius = DEFAULT_BLUR_RADIUS;
        // A hardware layer lets the alpha animations composite the layer instead of redrawing the
        // bitmap background each frame.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }


    /**
     * 给页面的view设置模糊
     *
     * @param enabled
     */
    public void setEnableBlur(final boolean enabled) {
        // Repeated calls with the same value do nothing, so a running fade is not restarted.
        if (isEnabled != enabled) {
            isEnabled = enabled;
            invalidate();


            // Cancelling runs the old listener's onAnimationEnd, which for a fade-out sets GONE.
            // The setVisibility(VISIBLE) that follows undoes that.
            if (animator != null) {
                animator.cancel();
            }

            if (enabled) {
                setAlpha(0f);
            }
            setVisibility(View.VISIBLE);

            // Fades 0 to 1 when enabling and 1 to 0 when disabling, over half a second.
            animator = ObjectAnimator.ofFloat(this, "alpha", enabled ? 0f : 1f, enabled ? 1f : 0f);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the view once a fade-out ends, including one ended by cancel.
                    if (!enabled) {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Builds the background once on attach. If invalidate has already set the cache, the
        // bitmap computed here is not used.
        Bitmap bitmap = blur();
        if (bitmap != null && mBitmapCache == null) {
            mBitmapCache = new WeakReference<>(bitmap);
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * Unlike onAttachedToWindow, this replaces any cached background. It is how a new blur file or
     * wallpaper gets picked up.
     */
    public void updateBitmap() {
        Bitmap bitmap = blur();
        if (bitmap != null) {
            mBitmapCache = new WeakReference<>(bitmap);
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Rebuilds only when no cached bitmap remains, so repeated invalidations reuse the current
        // background.
        if (mBitmapCache == null || mBitmapCache.get() == null || !isEnabled) {
            if (mBitmapCache == null || mBitmapCache.get() == null) {
                Bitmap bitmap = blur();
                if (bitmap != null) {
                    mBitmapCache = new WeakReference<>(bitmap);
                    setBackground(new BitmapDrawable(getResources(), bitmap));
                }
            }
        }
    }

    /**
     * Reads the wallpaper at reduced size with the view's alpha at 0, restores alpha to 1, then
     * scales the result back to screen size. For example, with factor 0.5 a 540x960 bitmap becomes
     * 1080x1920, and the filtered upscale softens it.
     */
    Bitmap blurLegacy() {
        if (getContext() == null) {
            return null;
        }
        // The context must be an Activity; any other context throws ClassCastException here.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        setAlpha(0f);
        Bitmap bitmap;
        try {
            bitmap = getCurrentWallpaperLegacy(width, height,
                    mDownscaleFactor);
        } catch (NullPointerException e) {
            setAlpha(1f);
            return null;
        }
        setAlpha(1f);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @SuppressWarnings("deprecation")
    private Bitmap getCurrentWallpaperLegacy(int width, int height, float scale) {
        Drawable wallpaperDrawable = WallpaperManager.getInstance(getContext()).getDrawable();
        Bitmap wallpaper = drawableToBitmap(wallpaperDrawable);
        wallpaper = ThumbnailUtils.extractThumbnail(wallpaper, width, height);
        Bitmap output = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        matrix.postTranslate(0, 0);

        canvas.drawBitmap(wallpaper, matrix, null);
        //加黑色层0x55
        canvas.drawColor(0x55000000);

        return output;
    }


    /**
     * Copies the already-blurred disk bitmap into a new ARGB_8888 bitmap and darkens the copy,
     * leaving the decoded source unchanged.
     */
    private Bitmap getDiskBlur(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bitmap, matrix, null);
        //加黑色层0x55
        canvas.drawColor(0x55000000);

        return output;
    }


    private Bitmap blur() {
        if (getContext() == null) {
            return null;
        }

        // A saved blur file takes priority on every platform level. It is decoded on the calling
        // thread, which for invalidate and dispatchDraw is the UI thread.
        Bitmap bitmap = ImageUtils.getBlurBitmap();
        if (bitmap != null) {
            return getDiskBlur(bitmap);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return blurLegacy();
        } else {
            return getBlurBitmapNew();
        }
    }

    @TargetApi(21)
    public Bitmap getBlurBitmapNew() {
        // The content view is looked up once and held weakly. A non-Activity context leaves it
        // null, and the method returns null.
        if (mActivityView == null || mActivityView.get() == null) {
            mActivityView = new WeakReference<>(getActivityView());
        }
        if (mActivityView.get() == null) {
            return null;
        }
        Point offset = getPositionInScreen();
        setAlpha(0f);
        final int activityViewWidth = mActivityView.get().getWidth();
        final int activityViewHeight = mActivityView.get().getHeight();

        final int blurredWidth = (int) (getWidth() * mDownscaleFactor);
        int blurredHeight = (int) (getHeight() * mDownscaleFactor);

        final int paddingXLeft = (int) (offset.x * mDownscaleFactor);
        final int paddingYTop = (int) (offset.y * mDownscaleFactor);
        int extraXRight = getWidth() / 8;
        int extraYBottom = getHeight() / 8;

        int extraXLeft = -extraXRight;

        // Drops the left margin when it would start before the content's left edge.
        if (paddingXLeft + extraXLeft < 0) extraXLeft = 0;

        // Shrinks the right margin to the room left inside the content width, never below 0.
        if (getWidth() + paddingXLeft + extraXRight > activityViewWidth) {
            extraXRight = Math.max(0, activityViewWidth - getWidth() - paddingXLeft);
        }
        int extraYTop = -extraYBottom;
        if (paddingYTop + extraYTop < 0) extraYTop = 0;

        // The bottom margin is dropped entirely, not shrunk, when it would pass the content
        // height.
        if (paddingYTop + blurredHeight + extraYBottom > activityViewHeight) {
            extraYBottom = 0;
        }

        Bitmap wallpaper;
        try {
            wallpaper = getWallpaperBitmapApi21(new Rect(offset.x + extraXLeft,
                    offset.y + extraYTop,
                    offset.x + getWidth() + Math.abs(extraXLeft) + extraXRight,
                    offset.y + getHeight() + Math.abs(extraYTop) + extraYBottom),
                    mDownscaleFactor);
        } catch (Exception e) {
            // A missing permission, a zero-size region or a failed wallpaper read end here as
            // null, with alpha restored.
            setAlpha(1f);
            return null;
        }
        setAlpha(1f);
        if (wallpaper == null || wallpaper.getWidth() == 0) {
            return null;
        }

        // Offsets of the view's own area inside the enlarged crop, converted to the scaled
        // coordinate space.
        final int x = (int) (Math.abs(extraXLeft) * mDownscaleFactor);
        final int y = (int) (Math.abs(extraYTop) * mDownscaleFactor);
        Bitmap output = Bitmap.createBitmap(wallpaper, x, y, blurredWidth, blurredHeight);
        return BlurKit.blur(getContext(), output, mBlurRadius);
    }

    private WeakReference<View> mActivityView;

    /**
     * Returns the activity's content frame, or null when the context is not an Activity.
     */
    private View getActivityView() {
        Activity activity;
        try {
            activity = (Activity) getContext();
        } catch (ClassCastException e) {
            return null;
        }
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private Point getPositionInScreen() {
        return getPositionInScreen(this);
    }

    /**
     * Adds getX and getY, which include translation, up the parent chain until a parent is null or
     * not a ViewGroup. The result is relative to the root view rather than the physical screen. A
     * detached view gives (0,0).
     */
    private Point getPositionInScreen(View view) {
        if (getParent() == null) {
            return new Point();
        }
        ViewGroup parent;
        try {
            parent = (ViewGroup) view.getParent();
        } catch (Exception e) {
            return new Point();
        }
        if (parent == null) {
            return new Point();
        }

        Point position = getPositionInScreen(parent);
        position.offset((int) view.getX(), (int) view.getY());
        return position;
    }


    /**
     * A BitmapDrawable's own bitmap is returned without a copy, so recycling it affects the
     * drawable. Other drawables are drawn at their intrinsic size, and createBitmap throws when
     * that size is -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @TargetApi(23)
    private Bitmap getWallpaperBitmapApi21(Rect region, float scale)
            throws SecurityException, NullPointerException,
            IllegalArgumentException {
        // From M on, the storage permission must be granted before the wallpaper is read.
        // Otherwise SecurityException is thrown, which getBlurBitmapNew turns into null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat
                .checkSelfPermission(getContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("No permission");
        }
        Drawable wallpaperDrawable = WallpaperManager.getInstance(getContext()).getDrawable();
        Bitmap wallpaper = drawableToBitmap(wallpaperDrawable);


        // Output size is the region times the factor; for example, a 550-wide region at 0.5 gives
        // 275.
        int srcBitmapWidth = (int) (region.width() * scale);
        int srcBitmapHeight = (int) (region.height() * scale);

        if (srcBitmapWidth <= 0 || srcBitmapHeight <= 0) {
            throw new IllegalArgumentException(
                    "null width or height after scaling");
        }

        // For a portrait-shaped region, the wallpaper is resized to the exact screen size so that
        // region coordinates map to its pixels. A 2160x1920 wallpaper on a 1080x1920 screen is
        // squeezed, not cropped.
        if (getContext() instanceof Activity && srcBitmapWidth < srcBitmapHeight) {
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            if (displayMetrics.widthPixels != wallpaper.getWidth()
                    || displayMetrics.heightPixels != wallpaper.getHeight()) {
                wallpaper = Bitmap.createScaledBitmap(wallpaper,
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels, true);
            }
        }

        // A negative translation moves the region's top-left corner to the output origin after
        // scaling.
        float x = -region.left * scale;
        float y = -region.top * scale;
        // ARGB_4444 uses half the memory of ARGB_8888 at lower colour depth.
        Bitmap output = Bitmap.createBitmap(srcBitmapWidth, srcBitmapHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(wallpaper, matrix, null);
        canvas.drawColor(0x55000000);
        return output;
    }

    /**
     * A manual crossfade with no animator. Alpha 0 hides this view and shows content. Any other
     * alpha shows this view, hides content on the first such call, and sets the alpha directly.
     */
    public void update(View content, float alpha) {
        if (alpha == 0f) {
            setAlpha(0f);
            content.setAlpha(1f - alpha);
            setVisibility(GONE);
            content.setVisibility(VISIBLE);
            isEnabled = false;
        } else {
            if (!isEnabled) {
                setVisibility(VISIBLE);
                invalidate();
                content.setVisibility(GONE);
                isEnabled = true;
            }
            setAlpha(alpha);
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each draw without a cached bitmap calls invalidate. That retries blur and schedules
        // another draw.
        super.dispatchDraw(canvas);
        if (mBitmapCache == null || mBitmapCache.get() == null) {
            invalidate();
        }
    }
}
