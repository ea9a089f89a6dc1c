/*
 * Starts CropImage with the intent extras the app uses, a file path in "image-path" or a list of
 * bundles in "image-wrapper", and checks loading, sampling, default and detected masks, rotating,
 * the masks dialog, a second photo, saving, leaving and the static helpers. Loading and face
 * search run off the main thread, so tests wait with idleUntil, which pumps the main looper until
 * a condition holds, and awaitMasks waits until a slot has masks. ShadowFaces replaces
 * FaceDetector's native search with the static FACES list, so the tests that use it place faces at
 * known points. idleUntil is public and static so that other test classes can wait in the same
 * way.
 */
package com.seldenix.face.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.seldenix.face.MediaStoreStub;
import com.seldenix.face.Pixel;
import com.seldenix.face.R;
import com.seldenix.face.SaveActivity;
import com.seldenix.face.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The editor: opening photos, the masks dialog, rotating, a second photo, saving, leaving and
 * the public helpers, started with an intent as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Reports the faces listed in FACES, each {midX, midY, eyesDistance} in face-copy pixels. */
    @Implements(FaceDetector.class)
    public static class ShadowFaces {
        /**
         * Static and shared by every test that uses the shadow, so each such test sets it before
         * opening a photo.
         */
        static float[][] FACES = {};
        /**
         * Keeps the last bitmap given to the detector, so a test can check the size of the face
         * copy.
         */
        static Bitmap seen;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            seen = bitmap;
            // The returned count tells the detector how many faces to read back through
            // fft_get_face.
            return FACES.length;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            // Writes the private fields of FaceDetector.Face by reflection, with full confidence,
            // so the editor reads them as a real detection.
            ReflectionHelpers.setField(face, "mMidPointX", FACES[i][0]);
            ReflectionHelpers.setField(face, "mMidPointY", FACES[i][1]);
            ReflectionHelpers.setField(face, "mEyesDist", FACES[i][2]);
            ReflectionHelpers.setField(face, "mConfidence", 1F);
        }
    }

    @Before
    public void setUp() {
        // The static count outlives a single test, so it is reset to 2 before each one.
        CropImage.NO_FACES = 2;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Writes a PNG, red on its left half and blue on its right, and returns its path. */
    private String photo(int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue starts at width / 2, so for an odd width the red half is the narrower one.
        canvas.drawRect(width / 2, 0, width, height, blue);
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static CropImage start(Intent intent) {
        return Robolectric.buildActivity(CropImage.class, intent).setup().get();
    }

    private CropImage open(String path) {
        // open waits for slot 0's masks, so a test can read the shown bitmap and masks at once.
        CropImage editor = start(new Intent().putExtra("image-path", path));
        awaitMasks(editor, 0);
        return editor;
    }

    private static void awaitMasks(CropImage editor, int slot) {
        // Slot 0 holds the first photo and slot 1 the second.
        idleUntil(() -> !editor.mImageViews[slot].mHighlightViews.isEmpty());
    }

    /** Runs the main looper, in a bounded loop, until the background work is done. */
    public static void idleUntil(BooleanSupplier done) {
        // At most 200 rounds of idling and a 20 ms sleep, about four seconds, give the background
        // work time to post its result.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs anything posted after the final sleep, and the assertion then fails
        // the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap shown(CropImage editor, int slot) {
        // Assumes the slot's drawable is a BitmapDrawable, so this throws ClassCastException if it
        // is anything else.
        return ((BitmapDrawable) editor.mImageViews[slot].getDrawable()).getBitmap();
    }

    private static Intent webImage(String url) {
        Bundle media = new Bundle();
        media.putString("url", url);
        ArrayList<Bundle> list = new ArrayList<Bundle>();
        list.add(media);
        // The editor reads a list of bundles, each giving the image location under "url".
        return new Intent().putParcelableArrayListExtra("image-wrapper", list);
    }

    private static void assertCentredMasks(CropImage editor, int slot, int count) {
        Bitmap shown = shown(editor, slot);
        assertEquals(count, editor.mImageViews[slot].mHighlightViews.size());
        for (HighlightView mask : editor.mImageViews[slot].mHighlightViews) {
            // A tolerance of 1 covers rounding of the centre on odd sizes; every mask is centred
            // on the shown bitmap.
            assertEquals(shown.getWidth() / 2, mask.getCropRect().centerX(), 1);
            assertEquals(shown.getHeight() / 2, mask.getCropRect().centerY(), 1);
        }
    }

    @Test
    public void opensPhotoWithCentredDefaultMasks() throws Exception {
        CropImage editor = start(new Intent().putExtra("image-path", photo(2000, 1200)));
        // The toast and the wait dialog are checked at once, before the load has ended.
        assertEquals("Not enough space", ShadowToast.getTextOfLatestToast());
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait\u2026", shadowOf(wait).getMessage());

        awaitMasks(editor, 0);
        assertFalse(wait.isShowing());
        // The 2000-pixel photo is shown 1000 pixels wide, half its size.
        assertEquals(1000, shown(editor, 0).getWidth());
        assertCentredMasks(editor, 0, 2);
    }

    @Test
    public void samplesPhotosAbove800PxByPowersOfTwo() throws Exception {
        // 800 pixels is not above the limit, so it is kept; 3200 is sampled by 4 down to 800.
        assertEquals(800, shown(open(photo(800, 400)), 0).getWidth());
        assertEquals(800, shown(open(photo(3200, 400)), 0).getWidth());
    }

    @Test
    @Config(shadows = ShadowFaces.class)
    public void masksAFoundFaceInsideThePhoto() throws Exception {
        // The face copy is 500x300: a face at x 20 with eyes 40 apart spills over the left edge.
        ShadowFaces.FACES = new float[][] { { 20, 150, 40 } };
        // The expected mask is 80x80 and starts at x 0, so it stays inside the shown 1000x600
        // photo instead of reaching past its left edge.
        CropImage editor = open(photo(2000, 1200));
        assertEquals(1, editor.mImageViews[0].mHighlightViews.size());
        assertEquals(new Rect(0, 300, 80, 380), editor.mImageViews[0].mHighlightViews.get(0).getCropRect());
    }

    @Test
    public void unreadablePathShowsError() {
        CropImage editor = start(new Intent().putExtra("image-path", "/no/such/photo.png"));
        // A path that cannot be read leaves an ErrorDialog fragment behind.
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("ErrorDialog"));
    }

    @Test
    public void opensWebImage() throws Exception {
        // A file URI given as the url goes through the same path as a web image, and its 600-pixel
        // width needs no sampling.
        CropImage editor = start(webImage(Uri.fromFile(new File(photo(600, 400))).toString()));
        awaitMasks(editor, 0);
        assertEquals(600, shown(editor, 0).getWidth());
        assertCentredMasks(editor, 0, 2);
    }

    @Test
    public void failedWebImageShowsError() {
        CropImage editor = start(webImage("file:///no/such/photo.png"));
        // idleUntil's final assertion is the check here: the error fragment has to appear within
        // the time allowed.
        idleUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null);
    }

    @Test
    @Config(shadows = ShadowFaces.class)
    public void rotatesPhotoAndPlacesMasksAgain() throws Exception {
        // An empty face list makes the editor fall back to centred default masks after each turn.
        ShadowFaces.FACES = new float[][] {};
        CropImage editor = open(photo(600, 400));
        shadowOf(editor).clickMenuItem(R.id.cw);
        awaitMasks(editor, 0);
        // Turning the 600x400 photo swaps its sides, so it is shown 400 wide.
        assertEquals(400, shown(editor, 0).getWidth());
        // The detector searches the turned photo: the face copy is a quarter of the shown one.
        assertEquals(100, ShadowFaces.seen.getWidth());
        assertCentredMasks(editor, 0, 2);
        // Turning back the other way restores the 600-pixel width.
        shadowOf(editor).clickMenuItem(R.id.ccw);
        awaitMasks(editor, 0);
        assertEquals(600, shown(editor, 0).getWidth());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        CropImage editor = open(photo(600, 400));
        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to go back?", shadowOf(ask).getMessage());
        // The neutral button keeps the editor open, and the positive one on a second back press
        // finishes it.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void masksDialogSetsTheCount() throws Exception {
        CropImage editor = open(photo(600, 400));
        editor.findViewById(R.id.masks).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.mask_number);
        // The picker starts at the current count of 2.
        assertEquals(2, picker.getCurrent());
        picker.setCurrent(3);
        // Cancel closes the dialog without applying the 3 set on the picker.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, editor.mImageViews[0].mHighlightViews.size());

        editor.findViewById(R.id.masks).performClick();
        // Reuses the dialog and picker found the first time, so this relies on the second click
        // showing that same dialog again.
        picker.setCurrent(3);
        dialog.findViewById(R.id.set).performClick();
        // The new count takes effect only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(3, editor.mImageViews[0].mHighlightViews.size());
    }

    @Test
    public void secondPhotoLoadsIntoSlotTwoAndButtonsSwitch() throws Exception {
        MediaStoreStub.install();
        CropImage editor = open(photo(600, 400));
        editor.findViewById(R.id.new_image2).performClick();
        // Item 0 of the source dialog starts a gallery pick for result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo(300, 500)))));

        awaitMasks(editor, 1);
        assertEquals(300, shown(editor, 1).getWidth());
        // Loading into slot 1 switches the flipper to it, and the two new-image buttons then
        // switch between the slots.
        assertEquals(1, editor.imageViewsFlipper.getDisplayedChild());
        editor.findViewById(R.id.new_image1).performClick();
        assertEquals(0, editor.imageViewsFlipper.getDisplayedChild());
        editor.findViewById(R.id.new_image2).performClick();
        assertEquals(1, editor.imageViewsFlipper.getDisplayedChild());
    }

    @Test
    public void webListAnswerLoadsIntoSlotTwo() throws Exception {
        CropImage editor = open(photo(600, 400));
        // A failed load shows the error and leaves slot 2 free for the next answer.
        editor.onActivityResult(CropImageBase.PICK_FROM_WEB, Activity.RESULT_OK, webImage("file:///no/such/photo.png"));
        idleUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null);
        // The failed load leaves slot 0 current, so the next answer still goes to slot 1.
        assertEquals(0, editor.currentImageIndex);
        editor.onActivityResult(CropImageBase.PICK_FROM_WEB, Activity.RESULT_OK,
                webImage(Uri.fromFile(new File(photo(300, 500))).toString()));
        awaitMasks(editor, 1);
        assertEquals(300, shown(editor, 1).getWidth());
        assertEquals(1, editor.imageViewsFlipper.getDisplayedChild());
    }

    @Test
    @Config(shadows = ShadowFaces.class)
    public void savesSwappedFacesAndOpensSaveScreen() throws Exception {
        // One face on the red half, one on the blue half of the shown 1000x600 photo.
        ShadowFaces.FACES = new float[][] { { 125, 100, 25 }, { 375, 100, 25 } };
        CropImage editor = open(photo(2000, 1200));
        // rotateLeft swaps the faces between the two masks before saving.
        editor.findViewById(R.id.rotateLeft).performClick();
        editor.findViewById(R.id.save).performClick();
        // Saving runs in the background, so this waits until the save screen is started for
        // result.
        idleUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);

        Intent save = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        File saved = new File(save.getBundleExtra("info").getStringArray("bmpPath")[0]);
        // The composite is written into a "Face Swap" folder in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Face Swap"), saved.getParentFile());
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        Rect first = editor.mImageViews[0].mHighlightViews.get(0).getCropRect();
        Rect second = editor.mImageViews[0].mHighlightViews.get(1).getCropRect();
        // After the swap the first mask, on the red half, shows blue, and the second, on the blue
        // half, shows red.
        assertEquals(Color.BLUE, result.getPixel(first.centerX(), first.centerY()));
        assertEquals(Color.RED, result.getPixel(second.centerX(), second.centerY()));

        // When the save screen comes back cancelled, the editor finishes too.
        shadowOf(editor).receiveResult(save, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void publicHelpers() throws Exception {
        CropImage editor = open(photo(600, 400));
        CropImage.loadBannerAd(editor);
        WebView banner = (WebView) editor.findViewById(R.id.webview);
        // The banner's loaded HTML includes a script tag.
        assertTrue(shadowOf(banner).getLastLoadData().data.contains("<script"));

        Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // getOrientation returns the ORIENTATION column when the row has one, and -1 when the
        // query finds no row.
        MediaStoreStub.install(MediaStore.Images.ImageColumns.ORIENTATION, 90);
        assertEquals(90, CropImage.getOrientation(editor, photo));
        MediaStoreStub.install();
        assertEquals(-1, CropImage.getOrientation(editor, photo));

        // Setting red to 300 clamps it to 0xFF and blue to -4 clamps it to 0, while alpha 0x80 and
        // green 0x20 stay, giving 0x80FF2000.
        Pixel pixel = new Pixel(0x80102030);
        pixel.setRed(300);
        pixel.setBlue(-4);
        assertEquals(0x80FF2000, pixel.getPixel());
    }
}
