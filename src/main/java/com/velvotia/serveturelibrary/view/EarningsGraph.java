/*
 * Draws a horizontal bar chart of monthly earnings: one row per earning with its name on the left,
 * money labels across the top, and a bar whose length is interpolated between the labels'
 * on-screen midpoints. setEarnings stores the list, builds the labels and asks for a new layout;
 * onMeasure sizes the height from the row count, and onLayout fixes barGraphRect. onDraw must draw
 * the labels before the bars, because drawXAxis records each label's graphMidpoint and
 * getBarRightLimit reads those values when sizing the bars.
 */
package com.velvotia.serveturelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.provider.model.MonthlyEarning;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class EarningsGraph extends View {

    private static final String TAG = "EarningsGraph";

    /**
     * axisPaint draws the names and money labels, barTextPaint the amount on each bar, and
     * barPaint fills the bars.
     */
    private Paint axisPaint, barTextPaint,barPaint, xAxisPaint;

    private int yAxisWidth = 0;
    private int textSize;
    private Rect barGraphRect;
    private float density;
    private int xAxisHeight;
    /**
     * Each earning gets one row of this height; horizontalBarPadding is cut from its top and
     * bottom to leave a gap between bars.
     */
    private int horizontalBarHeight;
    private int horizontalBarPadding;

    private List<XAxisValue> xAxisValues;
    private List<MonthlyEarning> earnings;

    public EarningsGraph(Context context) {
        super(context);
        init();
    }

    public EarningsGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EarningsGraph(Context context, AttributeSet attrs, int style) {
        super(context,attrs,style);
        init();
    }

    private void init() {
        setWillNotDraw(false);

        density = getResources().getDisplayMetrics().density;
        textSize = (int) (density * 15);

        barPaint = new Paint();
        barPaint.setColor(getResources().getColor(R.color.primary_green));

        axisPaint = new Paint();
        axisPaint.setColor(getResources().getColor(R.color.text_secondary));
        axisPaint.setTextSize(textSize);
        axisPaint.setTextAlign(Paint.Align.LEFT);

        xAxisPaint = new Paint();
        xAxisPaint.setColor(getResources().getColor(R.color.text_secondary));
        xAxisPaint.setTextSize(14 * density);
        xAxisPaint.setTextAlign(Paint.Align.LEFT);

        barTextPaint = new Paint();
        barTextPaint.setColor(getResources().getColor(R.color.graph_bar_text_color));
        barTextPaint.setTextSize(textSize);

        xAxisHeight = (int) (20 * density);
        horizontalBarHeight = (int) (30 * density);
        horizontalBarPadding = (int) (5 * density);
    }

    public void setEarnings(List<MonthlyEarning> earnings) {
        this.earnings = earnings;
        this.xAxisValues = createXAxisValuesArray(earnings);
        // The height depends on the number of earnings, so the view is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Picks the largest amount, a step of 500 up to 3000 and 1000 above that, and rounds the
     * largest amount up to the next multiple strictly above it. Example: max 2300, step 500 gives
     * 2500 and labels 0, 1000, 1500, 2000, 2500; max 5200 gives 6000 and labels 0, 1000 to 6000.
     */
    private List<XAxisValue> createXAxisValuesArray(List<MonthlyEarning> earnings) {
        List<XAxisValue> values = new ArrayList<>();
        int max = 0;
        for (MonthlyEarning earning : earnings) {
            if (earning.getAmount() > max) {
                max = earning.getAmount();
            }
        }
        int increment = 1000;
        if (max <= 3000) {
            increment = 500;
        }

        // An exact multiple still gains a full step (2500 becomes 3000), so the largest amount
        // always lies below the last label.
        int maxDivisible = max + (increment - (max % increment));

        String currencyType = DataManager.configInfo.getCurrencyType();
        // Falls back to "$" when the config gives no currency symbol.
        if (currencyType == null) {
            currencyType = "$";
        }

        values.add(new XAxisValue(currencyType + "0", 0));

        // axis labels after zero always start at 1000
        for (int i = 1, n = 1000; maxDivisible >= n || i < 2; i++, n += increment) {
            String moneyString = ViewUtil.createMoneyString(currencyType, n);
            values.add(new XAxisValue(moneyString, n));
        }

        return values;
    }

    /**
     * Splits the space the label text leaves free equally, one gap per label. Example: a 500px
     * rect and four labels 200px wide in total give 75px per gap.
     */
    private float measureXAxisValuesPadding(List<XAxisValue> xAxisValues) {
        float length = 0;
        for (XAxisValue value : xAxisValues) {
            length += axisPaint.measureText(value.title);
        }

        return (barGraphRect.right - barGraphRect.left - length) / xAxisValues.size();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The name column is as wide as the text "MAY" in the axis paint.
        yAxisWidth = (int) (axisPaint.measureText("MAY") + (int) (0 * getResources().getDisplayMetrics().density));
        // Bars start after the name column and below the label row, and end 16dp short of the
        // right edge. The bounds come in the parent's coordinates, and the canvas is the view's own.
        barGraphRect = new Rect(yAxisWidth, xAxisHeight, (int) (right - left - 16 * density), bottom - top);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width but ignores the height spec: the height is the label row plus
        // one bar height per earning, or 0 before earnings are set. Example: density 2 and three
        // earnings give 40 + 3 × 60 = 220px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (earnings != null) {
            height += xAxisHeight;
            for (int i = 0; i < earnings.size(); i++) {
                height += horizontalBarHeight;
            }
        }

        setMeasuredDimension(width, height);
    }

    private void drawYAxis(Canvas canvas) {
        // Centres each name in its row. Example at density 2: (60 − 30) / 2 = 15, so with a top of
        // 40 the baselines fall at 55, 115, 175.
        int yAPadding = (horizontalBarHeight - textSize) / 2;
        int height = barGraphRect.top;
        height += yAPadding;
        for (MonthlyEarning earning : earnings) {
            canvas.drawText(earning.getName(), 0, height, axisPaint);
            height += horizontalBarHeight;
        }
    }

    private void drawXAxis(Canvas canvas) {
        float padding = measureXAxisValuesPadding(xAxisValues);
        // The labels sit on the top of the first bar, in the view's own coordinates.
        int canvasHeight = barGraphRect.top - (horizontalBarHeight - textSize) / 2;
        int lastX = barGraphRect.left;
        for (int i = 0; i < xAxisValues.size(); i++) {
            XAxisValue xAxisValue = xAxisValues.get(i);
            float length = axisPaint.measureText(xAxisValue.title);
            canvas.drawText(xAxisValue.title, lastX, canvasHeight, axisPaint);
            // Saved for getBarRightLimit, which only works after this pass has run.
            xAxisValue.graphMidpoint = lastX + (length / 2F);
            // Each label is followed by the equal gap, so the labels spread across the bar area.
            lastX += (length + padding);
        }
    }

    private void drawGraph(Canvas canvas) {
        int barPadding = (horizontalBarHeight - textSize) / 2;
        // Starts one row back so that the first bar's top, yPos plus the bar padding, lines up
        // with its name. Example at density 2: top 40 gives bar edges 25 and 65, then 85 and 125.
        int yPos = barGraphRect.top - barPadding - horizontalBarPadding;
        Rect rect = new Rect();
        rect.left = barGraphRect.left;
        for (MonthlyEarning earning : earnings) {
            rect.top = (yPos + horizontalBarPadding);
            rect.bottom = (yPos + horizontalBarHeight - horizontalBarPadding);
            rect.right = (int) getBarRightLimit(earning);
            canvas.drawRect(rect, barPaint);
            yPos += horizontalBarHeight;
            drawBarText(canvas, earning.getMoneyDisplay(), rect);
        }
    }

    private void drawBarText(Canvas canvas, String text, Rect rect) {
        float textWidth = barTextPaint.measureText(text);
        // Places the baseline low in the bar. Example: a 40px bar with 10px padding gives 20 + 10
        // = 30px below its top.
        float yOffset = (rect.height() / 2) + (rect.height() - (2* horizontalBarPadding)) / 2;

        // Text that does not fit in the bar is drawn past its right end; otherwise it sits inside,
        // right-aligned 10dp before the end.
        if(textWidth > rect.width()) {
            canvas.drawText(text, rect.right + 5 * density + 32, rect.top + yOffset, barTextPaint);
        } else {
            canvas.drawText(text, rect.right - (10 * density) - textWidth, rect.top + yOffset, barTextPaint);
        }
    }

    /**
     * Finds the first pair of neighbouring labels whose next amount is above the earning, then
     * maps its position in that range onto the distance between their midpoints. Example: labels 0
     * at 50px and 1000 at 150px, amount 400, gives 50 + 0.4 × 100 = 90px. Amounts at or below the
     * first label, or not below any later label, get the fixed value instead.
     */
    private float getBarRightLimit(MonthlyEarning earning) {
        for (int i = 0; i < xAxisValues.size(); i++) {
            if (earning.getAmount() > xAxisValues.get(0).amount && xAxisValues.size() > i + 1 && earning.getAmount() < xAxisValues.get(i + 1).amount) {
                XAxisValue currentAxis = xAxisValues.get(i);
                XAxisValue nextAxis = xAxisValues.get(i + 1);
                float percentIntoRange = (float) (earning.getAmount() - currentAxis.amount) / (float) (nextAxis.amount - currentAxis.amount);
                float pixelsPerDollarInRange = (nextAxis.graphMidpoint - currentAxis.graphMidpoint);
                return currentAxis.graphMidpoint + (pixelsPerDollarInRange * percentIntoRange);
            }
        }
        return 64; // a left margin
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Names first, then labels, which set the midpoints, then the bars that use them.
        drawYAxis(canvas);
        drawXAxis(canvas);
        drawGraph(canvas);
    }

    /**
     * One money label: its text, the amount it stands for, and its horizontal centre, written
     * during drawing.
     */
    private static class XAxisValue {
        String title;
        int amount;
        float graphMidpoint;

        public XAxisValue(String title, int amount) {
            this.title = title;
            this.amount = amount;
        }
    }
}
