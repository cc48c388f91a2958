/*
 * Compound stepper view that inflates the count_view layout and wires its minus and plus images to
 * this view as click listener. Each click moves the count by the increment, clamps it to the min
 * and max range, redraws the text and then notifies the listener. The text is a time string from
 * ViewUtil when showMins is true, otherwise the plain number. Defaults are count 30, step 5, min 0
 * and no practical max.
 */
package com.velvotia.serveturelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.ViewUtil;

/**
 * A number-picking view with minus and plus buttons.
 */
public class CountView extends FrameLayout implements View.OnClickListener {

    private OnTimeChangedListener onTimeChangedListener;
    private ImageView minusButton, plusButton;
    private TextView timeText;

    private int count = 30;
    private int increment = 5;
    private int min = 0;
    private int max = Integer.MAX_VALUE;
    private boolean showMins = true;

    public CountView(Context context) {
        super(context);
        init();
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    /**
     * Takes effect only on the next setCount, since init has already drawn the count with showMins
     * true; call setCount after this to redraw.
     */
    public void setShowMins(boolean showMins){
        this.showMins = showMins;
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.count_view, null);

        minusButton = (ImageView) v.findViewById(R.id.count_view_minus);
        plusButton =  (ImageView) v.findViewById(R.id.count_view_plus);
        timeText    = (TextView) v.findViewById(R.id.count_view_time);

        minusButton.setClickable(true);
        minusButton.setOnClickListener(this);
        plusButton.setClickable(true);
        plusButton.setOnClickListener(this);

        addView(v);

        // Draws the default count of 30 so the text is filled before any caller sets a value.
        setCount(count);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the minus image counts as plus.
        if ( v.getId() == R.id.count_view_minus ) {
            count = count - increment;
        } else {
            count = count + increment;
        }

        // Example: count 3, step 5, min 0; minus gives -2, which is clamped to 0. The min check
        // runs first, so if min exceeds max the count ends at max.
        if ( count < min )
            count = min;
        if ( count > max )
            count = max;

        setCount(count);
        if ( onTimeChangedListener != null )
            onTimeChangedListener.onTimeChanged(count);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    /**
     * Stores and shows the value as given, with no clamping to min or max and no listener call;
     * only onClick does those.
     */
    public void setCount(int count) {
        this.count = count;
        int minutes = count % 60;
        String min = String.valueOf(minutes);
        if ( showMins ) {
            if (min.length() == 1)
                min = "0" + min;
            displayCount(count);
        } else {
            timeText.setText(String.valueOf(count));
        }
    }

    public int getCount() {
        return count;
    }

    public void setIncrement(int increment) {
        // A zero step would leave the buttons doing nothing, so it falls back to 5.
        if ( increment == 0 ) {
            this.increment = 5;
        } else {
            this.increment = increment;
        }
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        // Zero is taken as unset and becomes 999.
        if ( max == 0 ) {
            this.max = 999;
        } else {
            this.max = max;
        }
    }

    /**
     * INVISIBLE rather than GONE, so the buttons keep their space and the text does not move.
     */
    public void hideControls() {
        minusButton.setVisibility(View.INVISIBLE);
        plusButton.setVisibility(View.INVISIBLE);
    }

    private void displayCount(int count) {
        timeText.setText(ViewUtil.createCountTimeStringFromMinutes(count));
    }

    public interface OnTimeChangedListener {
        public void onTimeChanged(int minutes);
    }
}
