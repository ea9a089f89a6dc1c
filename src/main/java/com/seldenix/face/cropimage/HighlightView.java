/*
 * Holds one mask's state in photo pixels and maps it to the view through a matrix copied from the
 * crop view. The crop view calls getHit on touch down, handleMotion on each move and draw on every
 * frame. handleMotion turns view deltas into photo deltas, then moves or grows mCropRect within
 * mImageRect. Any change to the four colour values rebuilds effectsPaint's filter, and the pasted
 * bitmap is drawn through that paint.
 */
package com.seldenix.face.cropimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * One mask on the photo: its crop rect in photo pixels, the face pasted into it with its colour
 * effects and rotation, and the outline drawn on the view.
 */
public class HighlightView {

    /**
     * The edge flags are separate bits, so a corner grab is GROW_LEFT|GROW_TOP = 5. MOVE is a
     * separate bit that getHit never combines with them.
     */
    public static final int GROW_NONE = 0, GROW_LEFT = 1, GROW_RIGHT = 2, GROW_TOP = 4,
            GROW_BOTTOM = 8, MOVE = 16;
    /** How near, in view pixels, a touch must be to an edge to grow it. */
    private static final float HYSTERESIS = 20F;
    /**
     * The smallest crop width or height, in photo pixels, that growBy accepts.
     */
    private static final float MIN_SIZE = 10F;

    View mContext;
    /**
     * A copy of the photo-to-view matrix, so changes to the view's matrix reach this mask only
     * through setMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    private Rect mImageRect;
    private RectF mCropRect;
    private boolean mOval, mMaintainAspect, mFocus;
    /**
     * Width over height. It is fixed when setup runs, and growBy keeps it when mMaintainAspect is
     * set.
     */
    private float mAspect;
    private int mBrightness, mContrast, mSaturation, mHue;
    private float mRotateAngle;
    private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The face pasted into this mask, or null. */
    public Bitmap bitmap;
    public int INDEX;
    /** Draws the pasted face with this mask's colour effects. */
    public Paint effectsPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public HighlightView(View context) {
        mContext = context;
        mOutline.setStyle(Paint.Style.STROKE);
        mOutline.setStrokeWidth(3F);
    }

    /**
     * imageRect and cropRect are in photo pixels; m maps them to the view.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspect) {
        setMatrix(m);
        mImageRect = new Rect(imageRect);
        mCropRect = new RectF(cropRect);
        mOval = circle;
        mMaintainAspect = maintainAspect;
        // A crop with zero height makes this infinite or NaN, so setup needs a crop that has
        // height.
        mAspect = cropRect.width() / cropRect.height();
    }

    void setMatrix(Matrix m) {
        mMatrix.set(m);
    }

    public void setOval() {
        mOval = true;
    }

    public boolean isOval() {
        return mOval;
    }

    public boolean hasFocus() {
        return mFocus;
    }

    public void setFocus(boolean focus) {
        mFocus = focus;
    }

    public Rect getCropRect() {
        // Each edge is rounded on its own, so the width can differ by one from mCropRect's width
        // rounded.
        return new Rect(Math.round(mCropRect.left), Math.round(mCropRect.top),
                Math.round(mCropRect.right), Math.round(mCropRect.bottom));
    }

    /**
     * The mask's shape in the crop's own frame, 0,0 to the crop's width and height.
     */
    public Path getCropPath() {
        Rect r = getCropRect();
        // The bounds start at 0,0, so the path fits a bitmap cut to the crop rather than the whole
        // photo.
        RectF bounds = new RectF(0, 0, r.width(), r.height());
        Path p = new Path();
        if (mOval)
            p.addOval(bounds, Path.Direction.CW);
        else
            p.addRect(bounds, Path.Direction.CW);
        return p;
    }

    /** The crop rect mapped to the view. */
    RectF getScreenRect() {
        RectF r = new RectF(mCropRect);
        // mapRect returns the bounding box, which equals the mapped rect for the scale and
        // translate matrices the crop view builds.
        mMatrix.mapRect(r);
        return r;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBrightness(int value) {
        mBrightness = value;
        updateEffects();
    }

    public void setContrast(int value) {
        mContrast = value;
        updateEffects();
    }

    public void setSaturation(int value) {
        mSaturation = value;
        updateEffects();
    }

    public void setHue(int value) {
        mHue = value;
        updateEffects();
    }

    public void setRotateAngle(double angle) {
        // Only draw uses the angle; the crop rect and the hit tests stay unturned.
        mRotateAngle = (float) angle;
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    /**
     * Builds effectsPaint's filter from all four values (each -180..180, 0 changes nothing):
     * contrast scales about mid-grey and brightness adds an offset, then saturation, then hue
     * rotation by the value in degrees.
     */
    private void updateEffects() {
        // Contrast −180 gives c = 0, flat grey, and 180 gives c = 2. The 128·(1 − c) term keeps
        // mid-grey fixed: with contrast 90, c = 1.5, so 128 maps to 192 − 64 = 128. Brightness 180
        // adds a full 255.
        float c = 1F + mContrast / 180F;
        float offset = mBrightness * 255F / 180F + 128F * (1F - c);
        ColorMatrix cm = new ColorMatrix(new float[] {
                c, 0, 0, 0, offset,
                0, c, 0, 0, offset,
                0, 0, c, 0, offset,
                0, 0, 0, 1, 0 });
        ColorMatrix saturation = new ColorMatrix();
        // Saturation −180 gives 0, full greyscale; 180 doubles the saturation.
        saturation.setSaturation(1F + mSaturation / 180F);
        cm.postConcat(saturation);
        double a = Math.toRadians(mHue);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        // These luminance weights make the rotation turn colours about the grey axis. Each row's
        // cos and sin terms sum to zero, so a grey pixel is unchanged at any angle.
        float lr = 0.213F, lg = 0.715F, lb = 0.072F;
        cm.postConcat(new ColorMatrix(new float[] {
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143F, lg + cos * (1 - lg) + sin * 0.140F, lb - cos * lb - sin * 0.283F, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0 }));
        effectsPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    /**
     * Draws the pasted face, turned about the mask's centre, and the outline, which is orange
     * while the mask has focus and white otherwise.
     */
    void draw(Canvas canvas) {
        RectF r = getScreenRect();
        if (bitmap != null) {
            canvas.save();
            // Turning about the screen rect's centre spins the face in place. save and restore
            // keep the rotation off the outline drawn next.
            canvas.rotate(mRotateAngle, r.centerX(), r.centerY());
            // A null source rect draws the whole bitmap stretched into the rect, whatever its own
            // size.
            canvas.drawBitmap(bitmap, null, r, effectsPaint);
            canvas.restore();
        }
        mOutline.setColor(mFocus ? 0xFFFF8A00 : 0xFFFFFFFF);
        if (mOval)
            canvas.drawOval(r, mOutline);
        else
            canvas.drawRect(r, mOutline);
    }

    /**
     * Which edges a touch at view point x,y grabs, MOVE inside the mask, or GROW_NONE when it
     * misses the mask.
     */
    int getHit(float x, float y) {
        RectF r = getScreenRect();
        // HYSTERESIS widens the box so an edge can be caught from just outside the mask.
        if (x < r.left - HYSTERESIS || x > r.right + HYSTERESIS
                || y < r.top - HYSTERESIS || y > r.bottom + HYSTERESIS)
            return GROW_NONE;
        int edge = GROW_NONE;
        // These are else-if tests: on a mask narrower than 2·HYSTERESIS both edges are near and
        // left wins, and top likewise beats bottom. Example: a touch 5 px from the left and top
        // edges returns GROW_LEFT|GROW_TOP = 5.
        if (Math.abs(x - r.left) < HYSTERESIS)
            edge |= GROW_LEFT;
        else if (Math.abs(x - r.right) < HYSTERESIS)
            edge |= GROW_RIGHT;
        if (Math.abs(y - r.top) < HYSTERESIS)
            edge |= GROW_TOP;
        else if (Math.abs(y - r.bottom) < HYSTERESIS)
            edge |= GROW_BOTTOM;
        // A touch inside the band but near no edge drags the whole mask.
        return edge == GROW_NONE ? MOVE : edge;
    }

    /**
     * Moves or grows the grabbed edges by a drag of dx,dy view pixels.
     */
    void handleMotion(int edge, float dx, float dy) {
        float[] v = new float[9];
        mMatrix.getValues(v);
        // Dividing by the matrix scale turns view pixels into photo pixels. With a 0.5 fit, a 10
        // px drag becomes 20 photo pixels. Skew and rotation terms are not read.
        dx /= v[Matrix.MSCALE_X];
        dy /= v[Matrix.MSCALE_Y];
        if (edge == MOVE)
            moveBy(dx, dy);
        else
            growBy(edge, dx, dy);
    }

    /** Moves the crop by dx,dy photo pixels, stopping at the photo's edges. */
    void moveBy(float dx, float dy) {
        mCropRect.offset(dx, dy);
        // The first offset pushes the crop back in at the left and top, the second at the right
        // and bottom. A crop wider than the photo ends up aligned right, because the second clamp
        // runs last.
        mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left),
                Math.max(0, mImageRect.top - mCropRect.top));
        mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right),
                Math.min(0, mImageRect.bottom - mCropRect.bottom));
        mContext.invalidate();
    }

    /**
     * Moves the grabbed edges by dx,dy photo pixels; with a kept aspect the other side follows.
     * A step that would leave the photo (with a kept aspect) or make the crop tiny is ignored.
     */
    void growBy(int edge, float dx, float dy) {
        // The edges change on a copy, so a rejected step leaves mCropRect as it was.
        RectF r = new RectF(mCropRect);
        if ((edge & GROW_LEFT) != 0)
            r.left += dx;
        if ((edge & GROW_RIGHT) != 0)
            r.right += dx;
        if ((edge & GROW_TOP) != 0)
            r.top += dy;
        if ((edge & GROW_BOTTOM) != 0)
            r.bottom += dy;
        if (mMaintainAspect) {
            // A horizontal grab sets the height from the new width, moving the top for a top grab
            // and the bottom otherwise. A purely vertical grab sets the width from the height by
            // moving the right edge. Example: with aspect 2, a width grown to 120 gives a height
            // of 60.
            if ((edge & (GROW_LEFT | GROW_RIGHT)) != 0) {
                if ((edge & GROW_TOP) != 0)
                    r.top = r.bottom - r.width() / mAspect;
                else
                    r.bottom = r.top + r.width() / mAspect;
            } else {
                r.right = r.left + r.height() * mAspect;
            }
        } else {
            // Without a kept aspect the rect is clipped to the photo, so an edge pushed past it
            // stops at the photo's edge. With a kept aspect, clipping would break the ratio, so
            // the containment test rejects the step instead.
            r.intersect(mImageRect.left, mImageRect.top, mImageRect.right, mImageRect.bottom);
        }
        if (r.width() < MIN_SIZE || r.height() < MIN_SIZE || !new RectF(mImageRect).contains(r))
            return;
        mCropRect.set(r);
        mContext.invalidate();
    }
}
