/*
 * Wraps a bitmap for setImageRotateBitmapResetBase in the crop view; it only returns the bitmap it
 * was given.
 */
package com.seldenix.face.cropimage;

import android.graphics.Bitmap;

/**
 * A bitmap handed to the crop view; it is already turned, so it carries no rotation of its own.
 */
public class RotateBitmap {

    private final Bitmap mBitmap;

    public RotateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
