/*
 * A header that shows a month-and-year text between two arrow views and forwards arrow clicks to a
 * listener. The frame is the click listener for both arrows and tells them apart by view id, then
 * calls the matching callback.
 */
package com.velvotia.serveturelibrary.provider.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvotia.serveturelibrary.R;

public class MonthYearHeader extends FrameLayout implements View.OnClickListener {

    private TextView textView;
    private OnMonthNavClickListener onMonthNavClickListener;

    public MonthYearHeader(@NonNull Context context) {
        super(context);
        init();
    }

    public MonthYearHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthYearHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this frame as root, the layout is attached here and the frame itself is returned,
        // so no addView is needed.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.month_year_header, this);
        textView = view.findViewById(R.id.calendar_month_year);

        view.findViewById(R.id.calendar_month_left).setOnClickListener(this);
        view.findViewById(R.id.calendar_month_right).setOnClickListener(this);
    }

    public void setMonthText(String text) {
        textView.setText(text);
    }

    public void setOnMonthNavClickListener(OnMonthNavClickListener onMonthNavClickListener) {
        this.onMonthNavClickListener = onMonthNavClickListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks that come before a listener is set are dropped.
        if (onMonthNavClickListener != null) {
            if (view.getId() == R.id.calendar_month_left) {
                onMonthNavClickListener.onPrevArrowClick();
            } else if (view.getId() == R.id.calendar_month_right) {
                onMonthNavClickListener.onNextArrowClick();
            }
        }
    }

    /**
     * Exactly one of the two methods is called per arrow click, chosen by which arrow was clicked.
     */
    public interface OnMonthNavClickListener {

        void onPrevArrowClick();

        void onNextArrowClick();
    }
}
