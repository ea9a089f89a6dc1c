/*
 * The start screen sends a gallery pick or a camera capture to the crop editor, passing the file
 * path as the "image-path" extra. Both buttons start activities for a result. onActivityResult
 * maps the request code back to a path: from the picked URI through getPath, or from the capture
 * file kept in mImageCaptureUri. Cancelled or pathless answers open nothing. The helpers are
 * static so the editor reuses the same request codes and path lookup.
 */
package com.seldenix.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.seldenix.face.cropimage.CropImage;

import java.io.File;

/**
 * The start screen: the user picks a photo from the gallery or takes one, and the editor opens
 * with it. The pick and take helpers serve the editor too.
 */
public class MainActivity extends Activity {

    public static final int PICK_FROM_FILE = 1;
    public static final int PICK_FROM_CAMERA = 2;

    /**
     * Set when the capture starts. onActivityResult takes the capture's file from here, not from
     * the result intent.
     */
    private Uri mImageCaptureUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.button_pick).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickPhoto(MainActivity.this);
            }
        });
        findViewById(R.id.button_take).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mImageCaptureUri = takePhoto(MainActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        String path = null;
        // Each branch checks its own source, so missing result data or a missing capture URI
        // leaves path null and no editor opens.
        if (requestCode == PICK_FROM_FILE && data != null)
            path = getPath(this, data.getData());
        else if (requestCode == PICK_FROM_CAMERA && mImageCaptureUri != null)
            path = mImageCaptureUri.getPath();
        if (path != null)
            startActivity(new Intent(this, CropImage.class).putExtra("image-path", path));
    }

    /**
     * Asks the gallery for a photo, answered to request PICK_FROM_FILE.
     */
    public static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, PICK_FROM_FILE);
    }

    /**
     * Asks the camera for a photo, answered to request PICK_FROM_CAMERA, and returns the file URI
     * that the camera writes it to.
     */
    public static Uri takePhoto(Activity activity) {
        // The millisecond timestamp gives each capture its own file name in the external storage
        // root.
        File file = new File(Environment.getExternalStorageDirectory(),
                "face_" + System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, PICK_FROM_CAMERA);
        return uri;
    }

    /**
     * Returns the file of a gallery answer: the path of a file URI, or the data column of a
     * content URI; null when neither gives one.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file URI already holds the path, so only content URIs need the MediaStore query.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor == null)
            return null;
        try {
            // Only the first row is read, and an empty result gives null. The finally closes the
            // cursor on every path, including a throwing getString.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * True for a large or extra large screen.
     */
    public static boolean isTabletDevice(Context context) {
        // screenLayout packs several flags and the mask keeps only the size bits. The size
        // constants increase from small to extra large, so >= LARGE matches both large and extra
        // large.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
