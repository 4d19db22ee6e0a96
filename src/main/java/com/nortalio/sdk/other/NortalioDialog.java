/*
 * Builds an alert dialog once, with a title and a message. The positive button runs the given
 * listener, and the negative button only dismisses the dialog, as does a positive button with a
 * null listener. show can be called again on the same dialog.
 */
package com.nortalio.sdk.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class NortalioDialog {
    private final AlertDialog dialog;

    public NortalioDialog(Context context, DialogInterface.OnClickListener positiveListener, String title, String message, String positive, String negative) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
