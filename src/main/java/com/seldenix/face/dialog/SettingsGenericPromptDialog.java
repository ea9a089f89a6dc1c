/*
 * A registry dialog that shows a fixed message above an inflated layout. It exposes that layout so
 * the caller can reach the views inside it.
 */
package com.seldenix.face.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog showing a message over a layout; the layout is inflated when the dialog is created.
 */
public class SettingsGenericPromptDialog extends ManagedActivityDialog {

    private final String message;
    private final int layoutId;
    private View promptView;

    public SettingsGenericPromptDialog(Activity activity, int dialogId, String message, int layoutId) {
        super(activity, dialogId);
        this.message = message;
        this.layoutId = layoutId;
    }

    @Override
    public Dialog create() {
        // The layout is inflated anew on each create, so getPromptView returns null before the
        // first create and the newest view after later ones.
        promptView = LayoutInflater.from(activity).inflate(layoutId, null);
        return new AlertDialog.Builder(activity).setMessage(message).setView(promptView).create();
    }

    public View getPromptView() {
        return promptView;
    }
}
