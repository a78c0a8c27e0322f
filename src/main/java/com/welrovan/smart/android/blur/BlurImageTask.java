/*
 * Saves the current wallpaper and a blurred copy of it as files on a background thread, then
 * reports a result code to a listener and sends a local wallpaper-changed broadcast. onPreExecute
 * deletes the old final files. doInBackground writes each output to a temporary path and renames
 * it to its final path only when the write succeeded. onPostExecute then hands the code to the
 * listener. The source bitmap comes from the caller or from loadWallpaper, which reads and then
 * clears static flags on WallpaperChangedReceiver.
 */
package com.welrovan.smart.android.blur;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.WallpaperChangedReceiver;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.ThemeProvider;
import com.welrovan.smart.android.utils.Log;

import java.io.File;

/**
 * The single Boolean parameter selects isAndroidWay, and the Integer result is one of the
 * BLUR_BITMAP_RESULT codes below.
 */
public class BlurImageTask extends AsyncTask<Boolean, Void, Integer> {
    public static final int BLUR_BITMAP_RESULT_SUCCESS = 0;

    public static final int BLUR_BITMAP_RESULT_FAILURE_PATH_IS_EMPTY = 1;
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_IS_NOT_EXIST = 2;
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_DECODE_FAIL = 3;
    public static final int BLUR_BITMAP_RESULT_FAILURE_BITMAP_BLUR_FAIL = 4;
    public static final int BLUR_BITMAP_RESULT_FAILURE_BITMAP_SAVE_FAIL = 5;
    /**
     * ImageUtils.blurBitmap returns 0, 4, 5 or 10 from this set, and doInBackground passes that
     * value through unchanged.
     */
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_IS_INCORRECT = 10;


    private final Context context;
    private Bitmap mBitmap;

    /**
     * The temporary blur output. It is renamed to the final blur path on success and deleted on
     * failure.
     */
    private String mDstPath;

    /**
     * When true, onPostExecute drops the listener after its single onPostBlur call.
     */
    private boolean mIsAutoCleanListener;

    /**
     * Keeps the application context, so the task holds no activity. The wallpaper is loaded here
     * on the calling thread and reloaded in doInBackground only if it is null or recycled by then.
     */
    public BlurImageTask(Context context) {
        this.context = context.getApplicationContext();
        mBitmap = loadWallpaper();
        mDstPath = ImageUtils.getTempBlurFilepath();
    }

    /**
     * A wallpaper flagged by the receiver comes from the theme helper when no package is named, or
     * else from that theme package. Both flags are then reset, so the next call reads the system
     * wallpaper instead, center-cropped by extractThumbnail to the real screen size.
     */
    public Bitmap loadWallpaper() {
        Bitmap bitmap = null;
        if (WallpaperChangedReceiver.mIsMyWallpaper) {
            if (WallpaperChangedReceiver.mWallpaperPackage == null) {
                bitmap = ThemeHelper.get().getThemeWallpaper();
            } else {
                bitmap = ThemeProvider.getWallpaperOfPackage(context, WallpaperChangedReceiver.mWallpaperPackage);
            }
            WallpaperChangedReceiver.mWallpaperPackage = null;
            WallpaperChangedReceiver.mIsMyWallpaper = false;
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // getRealMetrics includes the system bars; it fills a fresh object, so the resources'
            // own metrics stay as they are. Below Lollipop the resource metrics are used as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                display.getRealMetrics(displayMetrics);
            }
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            Bitmap wallpaper = BlurLayout.drawableToBitmap(WallpaperManager.getInstance(context).getDrawable());
            bitmap = ThumbnailUtils.extractThumbnail(wallpaper, width, height);
        }
        return bitmap;
    }

    /**
     * This constructor keeps the given context as is and loads nothing. A null or recycled
     * srcBitmap is replaced by loadWallpaper in doInBackground.
     */
    public BlurImageTask(Context context, Bitmap srcBitmap) {
        this.context = context;
        mDstPath = ImageUtils.getTempBlurFilepath();
        mBitmap = srcBitmap;

    }


    /**
     * 重命名blur文件名
     */
    private void renameBlurFile() {
        File tempFile = new File(mDstPath);
        File file = new File(ImageUtils.getBlurFilePath());
        // renameTo reports failure by returning false instead of throwing, and the outcome is only
        // logged.
        boolean isSuc = tempFile.renameTo(file);
        Log.d("BlurImageTask", "renameBlurFile", "renameBlurFile:" + file.getPath() + ":" + isSuc);
    }

    /**
     * 重命名壁纸文件名
     */
    private void renameWallpaperFile() {
        File tempFile = new File(ImageUtils.getTempWallpaperFilePath());
        File file = new File(ImageUtils.getWallpaperFilePath());
        boolean isSuc = tempFile.renameTo(file);
        Log.d("BlurImageTask", "renameWallpaperFile", "renameBlurFile:" + file.getPath() + ":" + isSuc);
    }

    /**
     * asycTask后台方法
     */
    @Override
    protected Integer doInBackground(Boolean... params) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            mBitmap = loadWallpaper();
        }
        boolean isAndroidWay = false;
        // isAndroidWay is set only when exactly one argument is passed. For example, execute(true)
        // gives true, while execute() or execute(true, false) leave it false.
        if (params != null && params.length == 1) {
            isAndroidWay = params[0];
        }
        //保存当前壁纸
        File f = new File(ImageUtils.getTempWallpaperFilePath());
        // saveBitmap also returns false for a null bitmap, through its caught exception, and in
        // that case no rename happens.
        boolean isSuc = ImageUtils.saveBitmap(mBitmap, f);
        if (isSuc) {
            renameWallpaperFile();
        }

        //模糊壁纸
        int res = ImageUtils.blurBitmap(context, mBitmap, mDstPath, isAndroidWay);
        if (res == BLUR_BITMAP_RESULT_SUCCESS) {
            renameBlurFile();
        } else {
            Log.d("BlurImageTask", "doInBackground", "blurBitmap failed,reason is " + res);
        }


        // On failure the temp file is removed, so a partial blur never becomes blur.jpg.
        if (res != BLUR_BITMAP_RESULT_SUCCESS) {
            //生成失败时候把文件删除
            File blurFile = new File(mDstPath);
            if (blurFile.exists()) {
                blurFile.delete();
            }
        }


        // onLoading is called on the worker thread, before onPostExecute runs on the main thread.
        if (mListener != null) {
            mListener.onLoading();
        }
        return res;
    }

    /**
     * asyncTask回调方法
     */
    @Override
    protected final void onPostExecute(Integer integer) {
        if (mListener != null) {
            mListener.onPostBlur(integer);
            if (mIsAutoCleanListener) {
                mListener = null;
            }
        }
        // Set even when blurring failed. Any exception from sending the broadcast is swallowed.
        Launcher.mIsWallpaperChanged = true;
        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Launcher.ACTION_THEME_WALLPAPER_CHANGED));
        } catch (Exception e) {

        }
    }

    /**
     * asyncTask 预执行
     */
    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground. With both final files deleted,
        // ImageUtils.getBlurBitmap and getWallpaperBitmap return null until the new files are
        // renamed into place.
        if (mListener != null) {
            mListener.onPreBlur();
        }
        //删除原来的壁纸
        ImageUtils.removeWallpaperFilePath();
        ImageUtils.removeBlurFilePath();
    }

    /**
     * Also resets the destination path. An AsyncTask executes once, so this only matters before
     * execute.
     */
    public void setBitmap(Bitmap bitmap) {
        mDstPath = ImageUtils.getTempBlurFilepath();
        mBitmap = bitmap;
    }

    public void setPath(String srcPath) {
        mDstPath = ImageUtils.getTempBlurFilepath();
    }

    public void setBlurListener(BlurListener listener) {
        this.mListener = listener;
    }

    public interface BlurListener {
        void onPreBlur();

        void onPostBlur(int res);

        void onLoading();
    }

    private BlurListener mListener;

    public void setIsAutoCleanListener(boolean isAutoCleanListener) {
        mIsAutoCleanListener = isAutoCleanListener;
    }
}
