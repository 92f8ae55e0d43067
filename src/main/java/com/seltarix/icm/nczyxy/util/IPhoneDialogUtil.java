/*
 * Each showDialog overload builds an AlertDialog and passes it to show, which dismisses the dialog
 * held in the static field before showing the new one.
 */
package com.seltarix.icm.nczyxy.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** An alert with one or two buttons; one is shown at a time, dismissDialog closes it. */
public class IPhoneDialogUtil {
    private static AlertDialog dialog;

    public static void showDialog(Context context, String msg, DialogInterface.OnClickListener okListener) {
        // The one-button form has no title and uses the platform's OK label.
        showDialog(context, null, msg, context.getString(android.R.string.ok), okListener);
    }

    public static void showDialog(Context context, String title, String msg, String okText,
                                  DialogInterface.OnClickListener okListener) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(okText, okListener));
    }

    public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener cancelListener,
                                  DialogInterface.OnClickListener okListener, String cancelText, String okText) {
        // Cancel is the negative button and OK the positive, so the platform places them in its
        // usual order.
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton(cancelText, cancelListener).setPositiveButton(okText, okListener));
    }

    private static void show(AlertDialog.Builder builder) {
        dismissDialog();
        // It can't be cancelled, so back and outside taps don't close it; only a button or
        // dismissDialog does.
        dialog = builder.setCancelable(false).show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog had already closed, so a later call finds
        // nothing stale to dismiss.
        dialog = null;
    }
}
