package com.seltarix.icm.nczyxy.util;

import android.widget.TextView;

/** View measures. */
public class Utils {
    /** The width in px of text drawn in the text view's paint. */
    public static int getTextViewLength(TextView textView, String text) {
        return (int) textView.getPaint().measureText(text);
    }
}
