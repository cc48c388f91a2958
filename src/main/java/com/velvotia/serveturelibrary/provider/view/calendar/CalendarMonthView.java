/*
 * Draws one month as a grid of day numbers under a row of short weekday labels, and turns taps
 * into day selections. Days come as rows of CalendarDay cells read as days[row][column], from a
 * constructor or setDays. Until then the view measures with the default rules and draws nothing.
 * onMeasure derives the cell sizes that drawing and tap mapping rely on, so layout must run first.
 * A selection is an {x, y} pair set by setSelectedDay or by a tap, and a tap also reports the day
 * and a month offset to the listener.
 */
package com.velvotia.serveturelibrary.provider.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.provider.view.calendar.model.CalendarDay;
import com.velvotia.serveturelibrary.util.LanguageManager;

public class CalendarMonthView extends View {

    /**
     * Resolved once per instance, Sunday first, so label i sits over column i of every row.
     */
    private final String[] dayLabels = {
            LanguageManager.getInstance().getString(R.string.sunday_short),
            LanguageManager.getInstance().getString(R.string.monday_short),
            LanguageManager.getInstance().getString(R.string.tuesday_short),
            LanguageManager.getInstance().getString(R.string.wednesday_short),
            LanguageManager.getInstance().getString(R.string.thursday_short),
            LanguageManager.getInstance().getString(R.string.friday_short),
            LanguageManager.getInstance().getString(R.string.saturday_short)
    };

    /**
     * Set in onMeasure: columnWidth is width / 7 and columnHeight is 0.65 of that, so a width of
     * 700 gives 100 and 65.
     */
    private int columnWidth;
    private int columnHeight;
    private int labelHeight;
    private float indicatorRadius;

    private int width;
    private int height;

    private CalendarDay[][] days;
    private Paint labelPaint;
    private Paint paint;
    private Paint lightPaint;
    private Paint currentDayPaint;
    /**
     * Holds {column, row}. While it is null, nothing is highlighted and taps are ignored.
     */
    private int[] selectedIndices;
    private DaySelectedListener daySelectedListener;

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CalendarMonthView(Context context, CalendarDay[][] days) {
        super(context);
        this.days = days;
        init();
    }

    private void init() {
        // Clears the skip-drawing flag so the draw override runs for this custom view.
        setWillNotDraw(false);

        labelPaint = new Paint();
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_label_size));
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.calendar_primary));

        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_day_size));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.calendar_primary));
        paint.setStyle(Paint.Style.FILL);

        lightPaint = new Paint();
        lightPaint.setTextAlign(Paint.Align.CENTER);
        lightPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_day_size));
        lightPaint.setColor(ContextCompat.getColor(getContext(), R.color.calendar_light));

        currentDayPaint = new Paint();
        currentDayPaint.setTextAlign(Paint.Align.CENTER);
        currentDayPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_day_size));
        currentDayPaint.setColor(ContextCompat.getColor(getContext(), R.color.calendar_dark));

        // 13dp and 3dp turned into pixels. labelHeight is both the label baseline and the offset
        // that taps subtract before finding a row.
        labelHeight = (int) (13 * getResources().getDisplayMetrics().density);
        indicatorRadius = 3 * getResources().getDisplayMetrics().density;
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < dayLabels.length; i++) {
            String day = dayLabels[i];
            // Centers label i in its column: with columnWidth 100, label 2 is drawn at x = 250.
            canvas.drawText(day, (columnWidth * i) + columnWidth / 2, labelHeight, labelPaint);
        }
    }

    private void drawDays(Canvas canvas) {
        for (int y = 0; y < days.length; y++) {
            for (int x = 0; x < days[y].length; x++) {
                // left is the column center and top is the text baseline of row y. With
                // columnHeight 65, row 0 sits at 65 and row 1 at 130.
                int left = (x * columnWidth) + columnWidth / 2;
                int top = columnHeight * (y + 1);
                CalendarDay day = days[y][x];

                if (day.isToday()) {
                    // Circles are centered a quarter of the text size above the baseline so they
                    // sit around the digits. The selected circle is drawn after the today circle,
                    // so it covers it.
                    canvas.drawCircle(left, top - this.paint.getTextSize() / 4, columnHeight / 2, lightPaint);
                }

                if (selectedIndices != null && selectedIndices[0] == x && selectedIndices[1] == y) {
                    canvas.drawCircle(left, top - this.paint.getTextSize() / 4, columnHeight / 2, currentDayPaint);
                }

                // The number is drawn after the circles so it stays on top. The job dot goes half
                // a text size below the baseline.
                drawCalendarDay(canvas, left, top, day);
                if (day.showHasJob()) {
                    canvas.drawCircle(left, top + paint.getTextSize() / 2, indicatorRadius, paint);
                }
            }
        }
    }

    private void drawCalendarDay(Canvas canvas, int left, int top, CalendarDay day) {
        // Days outside the current month use the light color.
        Paint paint = day.isInCurrentMonth() ? this.paint : lightPaint;
        canvas.drawText(String.valueOf(day.getDayOfMonth()), left, top, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (days != null) {
            drawLabels(canvas);
            drawDays(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (days == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        columnWidth = width / 7;
        columnHeight = (int) (columnWidth * 0.65);
        // Height is rows * columnHeight + 2 * labelHeight, and the height spec is not used. Six
        // rows at width 700 with labelHeight 26 give 6 * 65 + 52 = 442.
        setMeasuredDimension(width, columnHeight * days.length + labelHeight * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts. Returning true for every event keeps the rest of the gesture coming
        // to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int[] indices = getSelectedDayIndex(event.getX(), event.getY());
            // A tap left of the grid or above the labels floors to a negative index and is
            // dropped.
            if (indices[0] < 0 || indices[1] < 0) return true;
            // A tap changes the selection only once a selection exists, and only when it hits a
            // different cell.
            if (selectedIndices != null && (indices[0] != selectedIndices[0] || indices[1] != selectedIndices[1])) {
                selectedIndices = indices;
                if (daySelectedListener != null) {
                    // A tap past the last row or the seventh column returns here, so the listener
                    // is not called and no redraw is requested.
                    if (indices[1] >= days.length || indices[0] >= days[0].length) return true;
                    CalendarDay day = days[indices[1]][indices[0]];
                    daySelectedListener.onDaySelected(day, getMonthOffset(day, indices[1]));
                }
                invalidate();
            }
        }
        return true;
    }

    public void setSelectedDay(int selectedDay) {
        // days must be set first. The break leaves only the inner loop, so the scan goes on
        // through later rows.
        for (int y = 0; y < days.length; y++) {
            for (int x = 0; x < days[y].length; x++) {
                if (days[y][x].getDayOfMonth() == selectedDay && days[y][x].isInCurrentMonth()) {
                    selectedIndices = new int[]{x, y};
                    invalidate();
                    break;
                }
            }
        }
    }

    private int[] getSelectedDayIndex(float x, float y) {
        // Math.floor keeps taps just outside the grid negative. For x = 250, y = 100 with widths
        // 100 and 65 and labelHeight 26: column 2, and row floor(74 / 65) = 1.
        int selectedX = (int) Math.floor(x / columnWidth);
        int selectedY = (int) Math.floor((y - labelHeight) / columnHeight);
        return new int[]{selectedX, selectedY};
    }

    /**
     * Asks for a new measure pass, since the sizes depend on the days and their row count.
     */
    public void setDays(CalendarDay[][] days) {
        // selectedIndices is kept, so the same column and row stay highlighted in the new grid.
        this.days = days;
        requestLayout();
        invalidate();
    }

    public void setDaySelectedListener(DaySelectedListener daySelectedListener) {
        this.daySelectedListener = daySelectedListener;
    }

    /**
     * Off-month days in row 0 give -1, off-month days in rows 4 and 5 give +1, and every other cell
     * gives 0.
     */
    private static int getMonthOffset(CalendarDay day, int index) {
        if (index == 0 && !day.isInCurrentMonth()) {
            return -1;
        }

        if (index >= 4 && !day.isInCurrentMonth()) {
            return 1;
        }

        return 0;
    }

    /**
     * monthOffset is -1, 0 or +1, as getMonthOffset gives for the tapped row.
     */
    public interface DaySelectedListener {

        void onDaySelected(CalendarDay day, int monthOffset);
    }
}
