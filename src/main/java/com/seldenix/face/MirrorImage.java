/*
 * Flips a bitmap about one axis by drawing it through a matrix with a −1 scale. createBitmap
 * re-bases the result at 0,0 and filters it.
 */
package com.seldenix.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Flips bitmaps.
 */
public class MirrorImage {

    /**
     * Returns a new bitmap flipped left-right for type 2, and up-down for any other type.
     */
    public static Bitmap mirror(Bitmap bitmap, int type) {
        Matrix m = new Matrix();
        if (type == 2)
            m.preScale(-1, 1);
        else
            m.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
