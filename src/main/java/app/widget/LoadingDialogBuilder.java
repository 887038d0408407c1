/*
 * Keeps the AlertDialog it builds, so the same dialog can be updated and shown again. The message
 * goes to the builder before create and to the dialog after it.
 */
package app.widget;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert dialog built once (create) and shown again whenever needed with a new message
 * (updateMessage, then showDialog), as the player does for its exit and error prompts.
 */
public class LoadingDialogBuilder extends AlertDialog.Builder {
    private final Context context;
    private AlertDialog dialog;

    public LoadingDialogBuilder(Context context) {
        super(context);
        this.context = context;
        // Applies to the dialog built later, so back and outside touches never close it.
        setCancelable(false);
    }

    @Override
    public AlertDialog create() {
        // The stored dialog is the one updateMessage and showDialog act on; calling create again
        // replaces it.
        dialog = super.create();
        return dialog;
    }

    /**
     * Sets the text of the built dialog; before create it sets the builder's message.
     */
    public void updateMessage(String message) {
        if (dialog == null) {
            setMessage(message);
        } else {
            dialog.setMessage(message);
        }
    }

    /**
     * Shows the built dialog (building it first when needed) unless it is already showing or its
     * activity is finishing.
     */
    public void showDialog() {
        if (dialog == null) {
            create();
        }
        // The dialog may get built even when the activity is finishing; only showing it is
        // skipped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
