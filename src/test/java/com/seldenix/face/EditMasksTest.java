/*
 * Builds a 400x300 photo in code, opens it in CropImage and waits for its two default masks, then
 * drives those masks with touches, button clicks and the angle slider, checking crop rects, focus,
 * angles and the bitmaps pasted into each mask. Every test begins from the same state that setUp
 * leaves and reads it back through view.mHighlightViews. The touch helpers map photo coordinates
 * to view coordinates through the image matrix, so every position and expected rect is in photo
 * pixels whatever scale the view uses. secondToCornerAndSwap is the shared start for the editing
 * tests: it moves the second mask onto plain blue and clicks rotateLeft, so that each mask then
 * holds the other one's face.
 */
package com.seldenix.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.seldenix.face.cropimage.CropImage;
import com.seldenix.face.cropimage.CropImageTest;
import com.seldenix.face.cropimage.CropImageView;
import com.seldenix.face.cropimage.HighlightView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Touching, adjusting, mirroring and swapping the masks of a 400x300 photo: blue,
 * with a red rect (140..200, 90..210) and a green one (200..260, 90..210) under the default
 * masks (140..260, 90..210).
 */
@RunWith(RobolectricTestRunner.class)
public class EditMasksTest {

    /**
     * Each colour has a different strong channel, so the three stay apart even after assertNear
     * drops the low four bits of every channel.
     */
    private static final int BLUE = 0xFF303090, RED = 0xFF903030, GREEN = 0xFF309030;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CropImage activity;
    private CropImageView view;
    private HighlightView first, second;

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built, because the wait below expects exactly two masks.
        CropImage.NO_FACES = 2;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        c.drawColor(BLUE);
        Paint p = new Paint();
        p.setColor(RED);
        // drawRect excludes its right edge, so red ends at x 199 and green starts at x 200 with no
        // overlap.
        c.drawRect(140, 90, 200, 210, p);
        p.setColor(GREEN);
        c.drawRect(200, 90, 260, 210, p);
        File f = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the exact colours reach the editor and the quality argument has
            // no effect.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", f.getPath());
        activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        view = activity.findViewById(R.id.image_view1);
        // The masks are placed by background work, so the main looper is pumped until both exist.
        CropImageTest.idleUntil(() -> view.mHighlightViews.size() == 2);
        first = view.mHighlightViews.get(0);
        second = view.mHighlightViews.get(1);
    }

    /** Sends a touch at photo point x,y, mapped to the view by the image matrix. */
    private void touch(int action, float x, float y) {
        float[] pt = { x, y };
        // mapPoints overwrites pt in place with the view position of the photo point.
        view.getImageMatrix().mapPoints(pt);
        // Every event gets the same down and event time, so only the action and the position
        // separate a press, a move and a release.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pt[0], pt[1], 0));
    }

    /**
     * Sends one MOVE, so the whole offset lands in a single step: drag(200, 150, 100, 100) shifts
     * a 120-pixel mask at 140..260 by -100 and -50 to 40..160.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Drags the top (second) mask into the blue top-left corner, where it stops at 0,0. */
    private void secondToCornerAndSwap() {
        // An offset of -200 and -150 would put the mask at -60..60, but the assertion shows it
        // stopping at the photo corner at its full 120-pixel size.
        drag(200, 150, 0, 0);
        assertEquals(new Rect(0, 0, 120, 120), second.getCropRect());
        // After the move the red and green face lies only under the first mask, and rotateLeft
        // swaps the contents of the two masks.
        activity.findViewById(R.id.rotateLeft).performClick();
    }

    private void slide(int button, int progress) {
        // The button click chooses what the slider will change, so it has to come before
        // setProgress.
        activity.findViewById(button).performClick();
        ((SeekBar) activity.findViewById(R.id.angle_slider)).setProgress(progress);
    }

    /** The saved composite's pixel at x,y, drawn as saveDrawCrops does. */
    private int saved(int x, int y) {
        // Draws each mask's bitmap into its crop rect over plain blue, rotated about the rect's
        // centre by its angle and painted with its effectsPaint, and then reads one pixel.
        Bitmap out = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(BLUE);
        for (HighlightView hv : view.mHighlightViews) {
            canvas.save();
            canvas.rotate(hv.getRotateAngle(), hv.getCropRect().centerX(), hv.getCropRect().centerY());
            canvas.drawBitmap(hv.bitmap, null, hv.getCropRect(), hv.effectsPaint);
            canvas.restore();
        }
        return out.getPixel(x, y);
    }

    private static void assertNear(int expected, int actual) {
        // Masking with 0xF0F0F0F0 tolerates rounding below 16 in each channel: 0xFF9A3530 and RED
        // both reduce to 0xF0903030.
        assertEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                expected & 0xF0F0F0F0, actual & 0xF0F0F0F0);
    }

    @Test
    public void touchFocusesOneMaskAndDragMovesIt() {
        // Both masks start at 140..260 and 90..210, so the press at 200,150 hits both, and only
        // the second one moves, to 40..160.
        drag(200, 150, 100, 100);
        assertEquals(new Rect(40, 40, 160, 160), second.getCropRect());
        assertEquals(new Rect(140, 90, 260, 210), first.getCropRect());
        // Only the first mask still covers 200,150, so it alone takes focus.
        touch(MotionEvent.ACTION_DOWN, 200, 150);
        assertTrue(first.hasFocus());
        assertFalse(second.hasFocus());
        // 70,70 lies inside the moved second mask and outside the first one.
        touch(MotionEvent.ACTION_DOWN, 70, 70);
        assertTrue(second.hasFocus());
        assertFalse(first.hasFocus());
    }

    @Test
    public void dragFromEdgeGrowsMask() {
        drag(200, 150, 100, 100);
        // After the first drag the second mask spans 40..160, so x 40 is its left edge; moving
        // that edge to 20 widens the mask to 20..160 while the other three sides stay put.
        drag(40, 100, 20, 100);
        assertEquals(new Rect(20, 40, 160, 160), second.getCropRect());
    }

    @Test
    public void touchOutsideMasksHidesSlider() {
        View slider = activity.findViewById(R.id.angle_slider);
        // The brightness button makes the slider visible, which is the precondition for the hide
        // check below.
        activity.findViewById(R.id.brightness).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Both masks are still at 140..260 and 90..210, so 20,20 misses both.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        assertEquals(View.GONE, slider.getVisibility());
        assertFalse(first.hasFocus() || second.hasFocus());
    }

    @Test
    public void brightnessAndRotateChangeFocusedMask() {
        secondToCornerAndSwap();
        // After the swap, 30,60 falls on the red half of the face now in the second mask; at
        // progress 180 it stays red, and progress 90 raises both its red and blue channels by more
        // than 50.
        slide(R.id.brightness, 180);
        int plain = saved(30, 60);
        slide(R.id.brightness, 90);
        int bright = saved(30, 60);
        assertNear(RED, plain);
        assertTrue(Color.red(bright) > Color.red(plain) + 50 && Color.blue(bright) > Color.blue(plain) + 50);
        // 200,150 lies in the first mask, which holds the blue corner and is not focused, so the
        // brightness change leaves it blue.
        assertNear(BLUE, saved(200, 150));
        // Only the focused second mask turns: progress 150 gives it 30 degrees and the first mask
        // keeps 0.
        slide(R.id.rotate, 150);
        assertEquals(30F, second.getRotateAngle(), 0F);
        assertEquals(0F, first.getRotateAngle(), 0F);
    }

    @Test
    public void mirrorFlipsFocusedFace() {
        secondToCornerAndSwap();
        // The face taken from 140..260 puts red at x 0..59 and green at x 60..119 of the second
        // mask's 120-pixel bitmap.
        assertNear(RED, second.bitmap.getPixel(30, 60));
        assertNear(GREEN, second.bitmap.getPixel(90, 60));
        // Mirroring flips the bitmap left to right, so column 30 now shows what column 89 showed
        // before, and column 90 what column 29 showed.
        activity.findViewById(R.id.mirror).performClick();
        assertNear(GREEN, second.bitmap.getPixel(30, 60));
        assertNear(RED, second.bitmap.getPixel(90, 60));
    }

    @Test
    public void swapPastesEachFaceIntoTheOtherMaskWithFadedMargins() {
        secondToCornerAndSwap();
        // The first mask now holds the blue corner taken from 0..120 and 0..120.
        assertNear(BLUE, first.bitmap.getPixel(60, 60));
        assertNear(RED, second.bitmap.getPixel(30, 60));
        assertNear(GREEN, second.bitmap.getPixel(90, 60));
        // Column 2 lies in the faded margin, so it is less opaque than the centre column 60.
        assertTrue(Color.alpha(second.bitmap.getPixel(2, 60)) < Color.alpha(second.bitmap.getPixel(60, 60)));
        // The corner of the pasted bitmap is fully transparent.
        assertEquals(0, Color.alpha(first.bitmap.getPixel(0, 0)));
    }

    @Test
    public void secondSwapClearsPastedFaces() {
        secondToCornerAndSwap();
        // A second rotateLeft click sets both masks' bitmaps back to null instead of swapping
        // again.
        activity.findViewById(R.id.rotateLeft).performClick();
        assertNull(first.bitmap);
        assertNull(second.bitmap);
    }

    @Test
    public void fadeMarginsKeepsCentreFadesEdgeAndClearsOutside() {
        // Calls Blurring.fadeMargins directly on a solid 100x100 bitmap cut to a full-size oval,
        // with no activity involved.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        Path oval = new Path();
        oval.addOval(new RectF(0, 0, 100, 100), Path.Direction.CW);
        Bitmap faded = Blurring.fadeMargins(b, oval, 10);
        assertEquals(RED, faded.getPixel(50, 50));
        // 50,12 is 12 pixels in from the top of the oval, past the band of 10, so it keeps its
        // full colour.
        assertEquals(RED, faded.getPixel(50, 12));
        // 50,2 is inside the oval but only 2 pixels from its edge, so its alpha is partly lowered,
        // to below 100.
        int edge = Color.alpha(faded.getPixel(50, 2));
        assertTrue(edge > 0 && edge < 100);
        // 0,0 lies outside the oval and becomes fully transparent.
        assertEquals(0, Color.alpha(faded.getPixel(0, 0)));
    }
}
