/*
 * The shared base of the editor activity. onCreate registers the subclass's dialogs and
 * initialises the process-wide image loader once. showDialog starts a gallery pick or a camera
 * capture through MainActivity's helpers. onActivityResult turns a pick or capture into a file
 * path for the subclass's useData, while a web answer only stores its list. Subclasses supply the
 * dialog registry, the slider and the photo loading.
 */
package com.seldenix.face.cropimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.seldenix.face.MainActivity;
import com.seldenix.face.R;
import com.seldenix.face.dialog.IDialogProtocol;
import com.seldenix.face.dialog.ManagedActivityDialog;

import java.util.ArrayList;

/**
 * The editor's base: it registers the dialogs, initialises the image loader, asks where a new
 * photo comes from and hands each answer on.
 */
public abstract class CropImageBase extends FragmentActivity {

    /** Request of a web image list, answered with an "image-wrapper" list of Bundles. */
    public static final int PICK_FROM_WEB = 3;

    protected boolean mWaitingToPick;
    protected boolean mSaving;
    /** The file that the camera writes its photo to. */
    protected Uri mImageCaptureUri;
    /** The web images of the last PICK_FROM_WEB answer, each a Bundle with its "url". */
    protected ArrayList<Bundle> accountMediaList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerDialogs();
        // ImageLoader is a singleton, so init is skipped when an earlier activity has already run
        // it.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }

    /**
     * Hands the one-argument form, which some hosts call, to the two-argument form that the
     * editor builds its dialogs in.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    /**
     * Asks whether the photo comes from the gallery or the camera and starts that app.
     */
    protected void showDialog(boolean cancelable) {
        String[] sources = { getString(R.string.pick_local), getString(R.string.take_pic) };
        new AlertDialog.Builder(this).setCancelable(cancelable)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            MainActivity.pickPhoto(CropImageBase.this);
                        else
                            mImageCaptureUri = MainActivity.takePhoto(CropImageBase.this);
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MainActivity.PICK_FROM_FILE:
                // getPath may return null, for example when the query finds no row. useData then
                // receives the URI with a null path.
                Uri uri = data.getData();
                useData(uri, MainActivity.getPath(this, uri));
                break;
            case MainActivity.PICK_FROM_CAMERA:
                if (mImageCaptureUri != null)
                    useData(mImageCaptureUri, mImageCaptureUri.getPath());
                break;
            case PICK_FROM_WEB:
                // Replaces any earlier list and calls nothing. The list waits in accountMediaList
                // for the subclass to read it.
                accountMediaList = data.<Bundle>getParcelableArrayListExtra("image-wrapper");
                break;
        }
    }

    /**
     * Loads the photo at path into the next slot.
     */
    protected abstract void useData(Uri imageUri, String path);

    public abstract void hideSlider();

    public abstract void registerDialog(IDialogProtocol idp);

    public abstract void registerDialogs();

    public abstract void dialogFinished(ManagedActivityDialog dialog, int buttonId);
}
