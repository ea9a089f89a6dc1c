/*
 * Maps dialog ids to IDialogProtocol objects so that an activity's create and prepare callbacks
 * can be forwarded by id.
 */
package com.seldenix.face.dialog;

import android.app.Dialog;
import android.util.SparseArray;

/**
 * Keeps an activity's dialogs by id and creates or prepares the one asked for.
 */
public class DialogRegistry {

    private final SparseArray<IDialogProtocol> dialogs = new SparseArray<IDialogProtocol>();

    public void registerDialog(IDialogProtocol dialog) {
        // A later dialog with the same id replaces the earlier one.
        dialogs.put(dialog.getDialogId(), dialog);
    }

    /**
     * Returns null for an id that was not registered.
     */
    public Dialog create(int id) {
        IDialogProtocol dialog = dialogs.get(id);
        return dialog == null ? null : dialog.create();
    }

    public void prepare(Dialog dialog, int id) {
        IDialogProtocol protocol = dialogs.get(id);
        // An unknown id is ignored here, just as create returns null for one.
        if (protocol != null)
            protocol.prepare(dialog);
    }
}
