package com.welrovan.smart.android.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java: a box blur run once across the rows and once down the columns, so
 * a sharp edge is spread over radius pixels on each side of it.
 */
public class BlurKit {

    /**
     * Returns a new mutable ARGB_8888 bitmap holding the blurred pixels; the source is left as it
     * is (callers recycle the result). A radius below 1 gives an unblurred copy. Null for a
     * missing, recycled or empty source.
     */
    public static Bitmap blur(Context context, Bitmap src, int radius) {
        if (src == null || src.isRecycled() || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] transposed = new int[w * h];
            boxBlurRows(pixels, transposed, w, h, radius);
            boxBlurRows(transposed, pixels, h, w, radius);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each row of in (w x h) over a window of 2 * radius + 1 pixels, the edge pixels
     * repeated past the ends, and writes the result transposed into out (h x w).
     */
    private static void boxBlurRows(int[] in, int[] out, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
            }
            for (int x = 0; x < w; x++) {
                int argb = 0;
                for (int c = 0; c < 4; c++) {
                    argb |= ((sum[c] + div / 2) / div) << (24 - 8 * c);
                }
                out[x * h + y] = argb;
                add(sum, in[row + Math.min(x + radius + 1, w - 1)], 1);
                add(sum, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int argb, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((argb >>> (24 - 8 * c)) & 0xff);
        }
    }
}
