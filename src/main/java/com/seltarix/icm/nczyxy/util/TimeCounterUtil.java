package com.seltarix.icm.nczyxy.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.seltarix.icm.nczyxy.R;

/**
 * The wait before an SMS code may be asked for again: while it runs the button is disabled and
 * shows the seconds left; at the end it gets back its own text and is enabled.
 */
public class TimeCounterUtil extends CountDownTimer {

    private final Activity activity;
    private final Button button;
    private final CharSequence buttonText;

    public TimeCounterUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
        this.buttonText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(activity.getString(R.string.widget_count_down, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        button.setText(buttonText);
        button.setEnabled(true);
    }
}
