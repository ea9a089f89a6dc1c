/*
 * Lets DialogRegistry build and refresh a dialog from the id it reports.
 */
package com.seldenix.face.dialog;

import android.app.Dialog;

/**
 * A dialog that an activity creates and prepares by its id.
 */
public interface IDialogProtocol {

    int getDialogId();

    Dialog create();

    void prepare(Dialog dialog);
}
