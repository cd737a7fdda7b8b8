/*
 * Blurs a Glide-loaded bitmap cheaply by working on a quarter-size copy. transform shrinks the
 * picture and runs boxBlur twice over its packed ARGB ints: rows go into a buffer, then columns go
 * back into the pixel array. It then enlarges the result to the source size. clamp and index let
 * one loop serve both directions on the same row-major array. getId puts the radius into Glide's
 * cache key, so results for different radii are kept apart.
 */
package com.belritix.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs a picture (the blurred cover behind the audio controls). The
 * picture is scaled down, blurred with a horizontal then a vertical box blur of the given
 * radius, and scaled back to its size.
 */
public class MyBlurTransformation extends BitmapTransformation {

    /**
     * Shrink factor on each side: a 1000x600 picture is blurred at 250x150, about a sixteenth of
     * the pixels.
     */
    private static final int SAMPLING = 4;

    private final int radius;

    public MyBlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Math.max keeps at least one pixel: a 3-pixel-wide picture gives 3 / 4 = 0, which is
        // raised to 1.
        int scaledWidth = Math.max(1, width / SAMPLING);
        int scaledHeight = Math.max(1, height / SAMPLING);

        Bitmap small = Bitmap.createScaledBitmap(toTransform, scaledWidth, scaledHeight, true);
        int[] pixels = new int[scaledWidth * scaledHeight];
        small.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);

        // The radius is scaled like the picture. Radius 25 gives r = 6, a 13-pixel window, and any
        // radius up to 7 gives r = 1 rather than 0.
        int r = Math.max(1, radius / SAMPLING);
        int[] buffer = new int[pixels.length];
        boxBlur(pixels, buffer, scaledWidth, scaledHeight, r, true);
        // The second pass reads the first pass's output, so the two 1-D blurs combine into a 2-D
        // box, and the finished pixels land back in pixels.
        boxBlur(buffer, pixels, scaledWidth, scaledHeight, r, false);

        // The shrunk copy is reused when it can be written and is not the input bitmap itself;
        // otherwise a fresh ARGB_8888 bitmap takes the pixels.
        Bitmap blurred = small.isMutable() && small != toTransform ? small
                : Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);

        Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
        // The intermediate bitmap is freed only when it is neither the returned bitmap nor the
        // input bitmap.
        if (blurred != result && blurred != toTransform) {
            blurred.recycle();
        }
        return result;
    }

    /**
     * One pass of a box blur: each pixel becomes the mean of the 2r+1 pixels around it on its
     * row (horizontal) or column, the edges being repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * r + 1;

        // Running sum: each line's window is summed once, then slid by one pixel per output pixel.
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // At the start of a line the negative positions clamp to 0, so with r = 1 the sum
                // is in[0] + in[0] + in[1] and the edge pixel counts twice.
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // Alpha uses an unsigned shift so an opaque pixel (top byte 0xFF) does not
                // sign-extend to a negative value.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel mean is truncated by integer division and written before the window
                // moves on.
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);

                // After pixel i is written, the pixel at i - r leaves and the one at i + r + 1
                // enters, so the sum covers the window of i + 1. With r = 1 at i = 0 this drops
                // in[0] (clamped from -1) and adds in[2].
                int pOut = in[index(line, clamp(i - r, length), width, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Both directions address the same row-major array of the given width: horizontal walks
        // row line at column i, vertical walks column line at row i.
        return horizontal ? line * width + i : i * width + line;
    }

    @Override
    public String getId() {
        return getClass().getName() + radius;
    }
}
