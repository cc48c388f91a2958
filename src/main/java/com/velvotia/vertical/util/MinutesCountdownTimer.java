/*
 * Counts down in whole minutes: it ticks every 60,000 ms, shows the remaining minutes as "M:00" in
 * the given TextView, and shows "0:00" at the end.
 */
package com.velvotia.vertical.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MinutesCountdownTimer extends CountDownTimer {

    private TextView textView;

    public MinutesCountdownTimer(long millisInFuture, TextView textView) {
        super(millisInFuture, 60000);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 150,000 ms left shows "2:00".
        int minutes = (int) (millisUntilFinished / 60000);
        String minutesStr = String.valueOf(minutes);
        textView.setText(minutesStr + ":00");
    }

    @Override
    public void onFinish() {
        textView.setText("0:00");
    }
}
