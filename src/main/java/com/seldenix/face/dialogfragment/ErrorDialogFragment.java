/*
 * A dialog fragment that reports a load failure with a fixed title and message.
 */
package com.seldenix.face.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user that the image could not be loaded.
 */
public class ErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Error")
                .setMessage("The image could not be loaded.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
