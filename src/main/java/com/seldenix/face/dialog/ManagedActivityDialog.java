/*
 * The base for registry dialogs. It stores the owning activity and a fixed id, and leaves create
 * to subclasses.
 */
package com.seldenix.face.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog managed by its activity under an id.
 */
public abstract class ManagedActivityDialog implements IDialogProtocol {

    protected final Activity activity;
    private final int dialogId;

    public ManagedActivityDialog(Activity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public int getDialogId() {
        return dialogId;
    }

    @Override
    public void prepare(Dialog dialog) {
    }
}
