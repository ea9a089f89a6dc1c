/*
 * Writes two small PNGs to a temporary folder and starts SaveActivity with their paths under
 * "bmpPath" and their file URIs under "bmpUris" in the "info" bundle. The tests drive the screen
 * through its buttons, the back key and the lifecycle controller, and check the shown images, the
 * share chooser and the toast. Each test also checks whether the files still exist once the screen
 * is destroyed, which shows when leaving keeps them and when it deletes them. The controller is
 * kept so that pause, stop, destroy and recreate can be driven after setup.
 */
package com.seldenix.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The save screen shows, keeps, shares or deletes the saved images.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File[] files;
    private ActivityController<SaveActivity> controller;
    private SaveActivity screen;

    @Before
    public void setUp() throws Exception {
        // Each test gets two new files, a.png and b.png, in its own temporary folder.
        files = new File[] { folder.newFile("a.png"), folder.newFile("b.png") };
        Uri[] uris = new Uri[2];
        for (int i = 0; i < 2; i++) {
            FileOutputStream out = new FileOutputStream(files[i]);
            // The widths 20 and 21 make the two images differ; the stream is closed before the
            // screen reads the file.
            Bitmap.createBitmap(20 + i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            uris[i] = Uri.fromFile(files[i]);
        }
        Bundle info = new Bundle();
        info.putStringArray("bmpPath", new String[] { files[0].getPath(), files[1].getPath() });
        info.putParcelableArray("bmpUris", uris);
        // setup() runs create, start and resume, so the images are shown when the test begins.
        controller = Robolectric.buildActivity(SaveActivity.class, new Intent().putExtra("info", info)).setup();
        screen = controller.get();
    }

    private void back(int button) {
        // The back key opens a confirm dialog, and the given button is clicked on it; the main
        // looper is then idled so that work posted by the click has run before the check.
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsBothImagesAndSharesTheFirst() {
        for (int id : new int[] { R.id.image1, R.id.image2 }) {
            ImageView image = (ImageView) screen.findViewById(id);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertNotNull(image.getDrawable());
        }
        screen.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the actual send intent is in its EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The cast makes the call resolve to assertEquals(Object, Object), comparing the first
        // file's URI.
        assertEquals(Uri.fromFile(files[0]), (Parcelable) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savedImagesOutliveTheScreen() {
        screen.findViewById(R.id.save).performClick();
        assertEquals("Image has been saved", ShadowToast.getTextOfLatestToast());
        // Runs the full teardown to show that saving keeps both files after the screen is gone.
        controller.pause().stop().destroy();
        assertTrue(files[0].exists() && files[1].exists());
    }

    @Test
    public void leavingUnsavedDeletesTheImages() {
        // Cancel only closes the dialog, so the screen stays open and the files are not yet
        // touched.
        back(DialogInterface.BUTTON_NEGATIVE); // Cancel
        assertFalse(screen.isFinishing());
        back(DialogInterface.BUTTON_NEUTRAL); // No
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Leaving with No and then tearing down removes both files.
        assertFalse(files[0].exists() || files[1].exists());
    }

    @Test
    public void turningTheDeviceKeepsImagesAndState() {
        // recreate rebuilds the activity as a rotation would, so the field has to be read again
        // from the controller.
        controller.recreate();
        screen = controller.get();
        assertTrue(files[0].exists() && files[1].exists());
        assertNotNull(((ImageView) screen.findViewById(R.id.image1)).getDrawable());
        // Saves and then recreates again, so the saved flag has to survive the rebuild for back to
        // leave without a dialog.
        screen.findViewById(R.id.save).performClick();
        controller.recreate();
        screen = controller.get();
        screen.onBackPressed(); // saved: leaves without asking
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(files[0].exists() && files[1].exists());
    }
}
