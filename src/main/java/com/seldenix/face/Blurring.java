/*
 * Fades a face crop toward the oval that fits the path's bounds. Each pixel gets a distance to
 * that oval, measured along the ray from the oval's centre, and its alpha is scaled by that
 * distance over the padding. Input that is not mutable ARGB_8888 is copied first, so the caller's
 * bitmap changes in place only when it already has that form.
 */
package com.seldenix.face;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Softens the edge of a pasted face.
 */
public class Blurring {

    /**
     * Returns the crop with the oval of the path's bounds faded: alpha falls linearly to 0 over
     * the last padding pixels inside its edge, and pixels outside it are cleared. A padding of 0
     * or less returns the bitmap as it is.
     */
    public static Bitmap fadeMargins(Bitmap bitmap, Path path, int padding) {
        if (padding <= 0)
            return bitmap;
        Bitmap out = bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.isMutable()
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RectF b = new RectF();
        path.computeBounds(b, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                double dx = x + 0.5 - b.centerX(), dy = y + 0.5 - b.centerY();
                // r is 1 on the oval; the distance is taken along the ray from the centre.
                double r = Math.hypot(dx / (b.width() / 2), dy / (b.height() / 2));
                // A point at fraction r of the way to the edge has |d|·(1/r − 1) still to go.
                // Example: in a 100×100 oval, a point 25 px from the centre gives r = 0.5 and dist
                // = 25. Outside the oval dist is negative, so alpha becomes 0. The centre gets
                // padding so it stays opaque.
                double dist = r == 0 ? padding : Math.hypot(dx, dy) * (1 / r - 1);
                if (dist < padding) {
                    Pixel p = new Pixel(pixels[y * w + x]);
                    p.setAlpha((int) (p.getAlpha() * Math.max(0, dist) / padding));
                    pixels[y * w + x] = p.getPixel();
                }
            }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
