package com.dallefen.splitter.utils;

import android.content.DialogInterface;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog button's click listener that lets go of its action once the dialog's window is gone,
 * so a dialog kept after its activity ended does not hold the activity.
 */
public class DialogClickHandler implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener action;

    private DialogClickHandler(DialogInterface.OnClickListener action) {
        this.action = action;
    }

    public static DialogClickHandler create(DialogInterface.OnClickListener action) {
        return new DialogClickHandler(action);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action != null) action.onClick(dialog, which);
    }

    /** follows the dialog (after create()): its action is dropped when the dialog's window detaches */
    public void attach(AlertDialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
            }

            @Override
            public void onWindowDetached() {
                action = null;
            }
        });
    }
}
