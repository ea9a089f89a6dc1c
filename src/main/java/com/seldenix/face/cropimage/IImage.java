/*
 * A source that can decode one image as a full-size bitmap, bounded by a minimum side length and a
 * pixel cap.
 */
package com.seldenix.face.cropimage;

import android.graphics.Bitmap;

/**
 * An image that can decode itself at full size.
 */
public interface IImage {

    Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels);
}
