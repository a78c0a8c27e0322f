/*
 * Static helpers for the blur files: fixed paths in one blur directory, plus saving, decoding and
 * deleting, and the shrink-then-blur step BlurImageTask uses. blurBitmap scales the source to 30%
 * per side, blurs it through BlurKit, saves it, and maps each outcome to a BlurImageTask result
 * code. Every path getter creates the blur directory if it is missing. The base directory is the
 * app's internal files dir, or a hidden folder on external storage when LauncherAppState has no
 * context.
 */
package com.welrovan.smart.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.welrovan.smart.android.LauncherAppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Side-length factor for blurBitmap; 0.3 turns 1080x1920 into 324x576, about 9% of the pixels.
     */
    public static final float SCALE = 0.3f;
    /**
     * Radius passed to BlurKit.blur for saved blur files.
     */
    public static final int BLUR_RADIUS = 18;

    /**
     * 对图片做高斯模糊
     *
     * @param context
     * @param fromBitmap
     * @param resultpath
     * @return
     */
    public static int blurBitmap(final Context context, final Bitmap fromBitmap, final String resultpath, boolean isAndroid) {
        // Null and recycled sources both map to code 10.
        if (fromBitmap == null) {
            return BlurImageTask.BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_IS_INCORRECT;
        }
        if (fromBitmap.isRecycled()) {
            return BlurImageTask.BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_IS_INCORRECT;
        }
        Bitmap handleBitmap = buildScaleBitmap(fromBitmap, SCALE);
        if (isAndroid && handleBitmap != null) {
            handleBitmap.isMutable();
        }
        Bitmap blurtmpBitmap = BlurKit.blur(context, handleBitmap, BLUR_RADIUS);
        if (blurtmpBitmap == null || blurtmpBitmap.isRecycled()) {
            return BlurImageTask.BLUR_BITMAP_RESULT_FAILURE_BITMAP_BLUR_FAIL;
        }

        File file = new File(resultpath);
        boolean isSuc = saveBitmap(blurtmpBitmap, file);
        // The blurred bitmap is recycled after saving, whether or not the save succeeded.
        blurtmpBitmap.recycle();
        if (isSuc)
            return BlurImageTask.BLUR_BITMAP_RESULT_SUCCESS;
        else
            return BlurImageTask.BLUR_BITMAP_RESULT_FAILURE_BITMAP_SAVE_FAIL;
    }

    /**
     * 构造缩略图
     *
     * @param bitmap 源bitmap
     * @param scale  缩放比例
     * @return
     */
    public static Bitmap buildScaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }
        // Sizes are truncated. A 3x3 source at 0.3 gives 0, which returns null.
        int height = (int) (bitmap.getHeight() * scale);
        int width = (int) (bitmap.getWidth() * scale);
        if (height <= 0 || width <= 0) {
            return null;
        }
        // filter=false takes nearest pixels instead of interpolating.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * 获取blur的bitmap
     *
     * @return
     */
    public static Bitmap getBlurBitmap() {
        // Returns null when no blur file exists, for example between BlurImageTask's onPreExecute
        // and its rename. decodeFile itself returns null for an undecodable file.
        File blurFile = new File(ImageUtils.getBlurFilePath());
        if (!blurFile.exists()) {
            //过滤blur文件不存在

            return null;
        }
        // 从文件读取模糊壁纸
        try {
            return BitmapFactory.decodeFile(ImageUtils.getBlurFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前壁纸的bitmap
     *
     * @return
     */
    public static Bitmap getWallpaperBitmap() {
        Bitmap bitmap = null;
        File blurFile = new File(ImageUtils.getWallpaperFilePath());
        if (!blurFile.exists()) {
            //过滤壁纸文件不存在
            return null;
        }

        try {
            bitmap = BitmapFactory.decodeFile(ImageUtils.getWallpaperFilePath());
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 获取模糊壁纸
     *
     * @return
     */
    public static String getBlurFilePath() {
        // Each call checks the directory and creates it if needed. The mkdirs result is ignored.
        String dir = getDir();
        File f = new File(dir + "/blur");
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir + "/blur/blur.jpg";
    }


    /**
     * 获取临时模糊壁纸
     *
     * @return
     */
    public static String getTempBlurFilepath() {
        String dir = getDir();
        File f = new File(dir + "/blur");
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir + "/blur/temp_blur.jpg";
    }

    public static String getDir() {
        // Falls back to external storage only when the app state has no context.
        Context context = LauncherAppState.getInstance().getContext();
        if (context != null) {
            return context.getFilesDir().getAbsolutePath();
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".cmm_launcher";
        }
    }

    /**
     * 获取临时当前壁纸
     *
     * @return
     */
    public static String getTempWallpaperFilePath() {
        String dir = getDir();
        File f = new File(dir + "/blur");
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir + "/blur/temp_current_wallpaper.jpg";
    }

    /**
     * 获取当前壁纸
     *
     * @return
     */
    public static String getWallpaperFilePath() {
        String dir = getDir();
        File f = new File(dir + "/blur");
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir + "/blur/current_wallpaper.jpg";
    }

    /**
     * 删除模糊壁纸
     */
    public static void removeBlurFilePath() {
        String path = getBlurFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // The isFile check keeps a directory of that name from being deleted. A failed delete is
        // ignored.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 删除当前壁纸
     */
    public static void removeWallpaperFilePath() {
        String path = getWallpaperFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }


    /**
     * 保存bitmap
     *
     * @param bitmap bitmap
     * @param file   输出文件
     * @return true 保存成功 false 保存失败
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        // Always writes PNG, where the quality value 100 has no effect. Any exception, including a
        // null bitmap or a file that cannot be opened, yields false, and finally closes the stream
        // in every case.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
