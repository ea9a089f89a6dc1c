/*
 * Checks the launcher screen: it finds the activity that the manifest registers for the launcher
 * and starts it, then checks that the pick and take buttons launch the picker and camera intents.
 * Each result is fed back through ShadowActivity.receiveResult, and the test expects CropImage to
 * start with the photo's file path in "image-path". MediaStoreStub answers the media queries that
 * the screen makes, so each test installs it with the rows it needs.
 */
package com.seldenix.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.seldenix.face.cropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher's screen opens the editor with a picked or a taken photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest names for the launcher intent, as the host does. */
    static Activity launch() throws Exception {
        // Resolves ACTION_MAIN with CATEGORY_LAUNCHER, restricted to this package, so the test
        // follows the manifest rather than naming MainActivity; if nothing resolves, info is null
        // and the next lines throw.
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start and resume, and the launcher intent is the one the activity
        // receives.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void launcherShowsPickAndTake() throws Exception {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_pick).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_take).getVisibility());
    }

    @Test
    public void pickedPhotoOpensTheEditor() throws Exception {
        Activity main = launch();
        ShadowActivity shadow = shadowOf(main);
        // Installed before the click so that a query for the picked URI returns a DATA column
        // holding this path.
        MediaStoreStub.install(MediaStore.Images.Media.DATA, "/sdcard/DCIM/face.jpg");
        // The id 7 has no meaning here, because the stub returns the same row for any URI.
        Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");

        main.findViewById(R.id.button_pick).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI goes back in the result's data, as a gallery picker returns it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEditorOpened(shadow, "/sdcard/DCIM/face.jpg");
    }

    @Test
    public void takenPhotoOpensTheEditor() throws Exception {
        // Registers the stub with no row before launch, so any media query returns an empty
        // cursor.
        MediaStoreStub.install();
        Activity main = launch();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.button_take).performClick();
        Intent take = shadow.getNextStartedActivityForResult().intent;
        // The camera writes to the URI passed in EXTRA_OUTPUT and returns no data, so the editor
        // has to open the path of that URI.
        Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadow.receiveResult(take, Activity.RESULT_OK, null);
        assertEditorOpened(shadow, output.getPath());
    }

    private static void assertEditorOpened(ShadowActivity shadow, String path) {
        // Takes the next plain start rather than a start for result, and it must be CropImage with
        // the given path.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(CropImage.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getStringExtra("image-path"));
    }
}
