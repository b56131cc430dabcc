/*
 * Both public methods take their dialog from build, which sets the title, the message and a button
 * that dismisses. The non-cancelable variant only adds setCancelable(false) before show.
 */
package com.dev.agenthub.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * One-button alerts. The button dismisses the dialog and does nothing else.
 */
public class AlertDialogManager {

    public static void showAlertOnly(Context context, String title, String message, String buttonText) {
        build(context, title, message, buttonText).show();
    }

    /**
     * Same alert, but back and outside taps do not close it.
     */
    public static void showAlertCancelableFalse(Context context, String title, String message, String buttonText) {
        AlertDialog.Builder builder = build(context, title, message, buttonText);
        // With this, the button is the only way to close the alert.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns the builder unshown, so a caller can still change it before show.
     */
    private static AlertDialog.Builder build(Context context, String title, String message, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }
}
