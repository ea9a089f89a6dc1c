/*
 * Static helpers for the crop screen: turning a bitmap through a matrix, and running slow work off
 * the UI thread behind a progress dialog.
 */
package com.seldenix.face.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

/**
 * Helpers of the crop screen.
 */
public class Util {

    private Util() {
    }

    /**
     * Returns the bitmap turned by the given degrees (90 turns it right), or the same bitmap for 0
     * degrees or a null bitmap.
     */
    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null)
            return bitmap;
        Matrix m = new Matrix();
        m.setRotate(degrees);
        // With filter set to true the turned pixels are smoothed. At 90 or 270 degrees the result
        // swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Runs the job on its own thread while a progress dialog shows the message; the dialog is
     * dismissed through the handler when the job ends.
     */
    public static void startBackgroundJob(Activity activity, String title, String message,
            final Runnable job, final Handler handler) {
        // Indeterminate and not cancelable, so the user waits until the job ends.
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    // Posting from finally dismisses the dialog even if the job throws. The
                    // handler must run on the UI thread, since dismiss touches the view. isShowing
                    // skips a dialog that is already closed.
                    handler.post(new Runnable() {
                        public void run() {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }
}
