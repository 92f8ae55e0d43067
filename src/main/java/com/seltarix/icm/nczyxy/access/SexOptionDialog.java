package com.seltarix.icm.nczyxy.access;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A single-choice list of options (the visitor's sex); the chosen index goes to the listener. */
public class SexOptionDialog {

    public interface OnAlertSelectId {
        void onClick(int which);
    }

    /** Shows title and items with the selected one checked; cancelText, when given, adds a cancel button. */
    public static AlertDialog showAlert(Context context, String title, String[] items, String cancelText,
                                        final OnAlertSelectId listener, int selected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(which);
                    }
                });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        return builder.show();
    }
}
