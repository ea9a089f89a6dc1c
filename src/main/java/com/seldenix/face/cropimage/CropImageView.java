/*
 * Shows the photo through a matrix made of a fit-to-view base plus an extra zoom and pan, and
 * draws each mask on top. Whenever that matrix changes, apply copies it into every HighlightView
 * so their photo-pixel rects map to the same screen spot. Touches drive one mask at a time:
 * ACTION_DOWN picks the mask and edge, ACTION_MOVE passes the step since the last event, and UP or
 * CANCEL releases it.
 */
package com.seldenix.face.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a photo fitted to the view with its masks on top, and lets the user move and resize the
 * masks by touch.
 */
public class CropImageView extends ImageView {

    /**
     * Masks in draw order; the last one drawn sits on top, which is why the touch search keeps the
     * last hit.
     */
    public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();
    /** Fits the photo inside the view, keeping its aspect. */
    private final Matrix mBaseMatrix = new Matrix();
    /** Extra zoom and pan on top of the base. */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * The mask being dragged and the edges it grabbed. Both are set on ACTION_DOWN and kept until
     * UP or CANCEL.
     */
    private HighlightView mMotionView;
    private int mMotionEdge;
    /**
     * The previous event's point. It is updated after every event so that MOVE passes only the
     * step since the last one.
     */
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        super(context);
        // MATRIX makes ImageView draw with setImageMatrix; other scale types would ignore the
        // matrices kept here.
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * With resetSupp false the user's zoom and pan carry over to the new photo; with true they are
     * dropped. The base is always refit to the new photo's size.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageBitmap(bitmap);
        if (resetSupp)
            mSuppMatrix.reset();
        fit();
    }

    public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
        setImageBitmapResetBase(bitmap.getBitmap(), resetSupp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A view hidden in the flipper gets its size only when shown.
        if (changed)
            fit();
    }

    /** Recomputes the base matrix from the photo and the view's size. */
    private void fit() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // With no photo, or before layout, the base stays identity instead of dividing by zero.
        // Example: a 2000×1000 photo in a 1000×1000 view gets scale min(0.5, 1) = 0.5, which makes
        // it 1000×500, then shifts it 250 down to centre it.
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
            float scale = Math.min(getWidth() / w, getHeight() / h);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        }
        apply();
    }

    /** Shows base and supp matrices and hands the result to every mask. */
    private void apply() {
        // The base applies first and supp after it, so supp's zoom and pan act in view pixels.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        setImageMatrix(m);
        for (HighlightView hv : mHighlightViews)
            hv.setMatrix(getImageMatrix());
        invalidate();
    }

    /** The zoom above the fitted base, 1F when not zoomed. */
    public float getScale() {
        float[] v = new float[9];
        mSuppMatrix.getValues(v);
        // Only the x scale is read. In this class supp is only reset or translated, so this reads
        // 1F.
        return v[Matrix.MSCALE_X];
    }

    /** Back to the fitted scale, centred. */
    public void zoomMin() {
        mSuppMatrix.reset();
        apply();
    }

    /** Centres the photo in the view on the given axes. */
    public void center(boolean horizontal, boolean vertical) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0)
            return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The photo's bounds under the current matrix, in view pixels; the translation moves their
        // centre to the view's centre. Example: a 500 px wide photo at left 100 in a 1000 px view
        // shifts by 250 − 100 = 150.
        getImageMatrix().mapRect(r);
        mSuppMatrix.postTranslate(horizontal ? (getWidth() - r.width()) / 2 - r.left : 0,
                vertical ? (getHeight() - r.height()) / 2 - r.top : 0);
        apply();
    }

    public void add(HighlightView hv) {
        mHighlightViews.add(hv);
        invalidate();
    }

    /** Removes all masks before they are placed again. */
    public void myRefresh() {
        mHighlightViews.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews)
            hv.draw(canvas);
    }

    /**
     * A touch focuses the topmost mask under it (and no other), then a drag moves it or grows
     * the grabbed edges; a touch outside every mask clears the focus and hides the slider.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionView = null;
                // There is no break, so a later mask in the list overwrites an earlier hit, and
                // the topmost, drawn last, wins where masks overlap.
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(x, y);
                    if (edge != HighlightView.GROW_NONE) {
                        mMotionView = hv;
                        mMotionEdge = edge;
                    }
                }
                for (HighlightView hv : mHighlightViews)
                    hv.setFocus(hv == mMotionView);
                // The context check lets the view sit in other hosts, where a miss only clears the
                // focus.
                if (mMotionView == null && getContext() instanceof CropImageBase)
                    ((CropImageBase) getContext()).hideSlider();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionView != null)
                    mMotionView.handleMotion(mMotionEdge, x - mLastX, y - mLastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotionView = null;
                break;
        }
        mLastX = x;
        mLastY = y;
        // Returning true for every event, DOWN included, is what makes the view receive the MOVE
        // and UP that follow.
        return true;
    }
}
