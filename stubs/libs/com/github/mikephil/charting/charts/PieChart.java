// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting): a View that draws the slices of its PieData.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Slices start at the top and go clockwise in entry order, each sweeping its share of the value
 * sum. The hole radius is a percentage of the pie radius. Nothing is drawn without data or when
 * every value is 0.
 */
public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();
    private Description description = new Description();
    private boolean touchEnabled = true;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holePaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, touches are left to the views underneath.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        if (data != null && data.getYValueSum() > 0f && radius > 0f) {
            PieDataSet dataSet = data.getDataSet();
            float sum = data.getYValueSum();
            float holeR = drawHole ? radius * holeRadius / 100f : 0f;
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

            float angle = 270f;
            for (int i = 0; i < dataSet.getEntries().size(); i++) {
                float sweep = dataSet.getEntries().get(i).getValue() / sum * 360f;
                slicePaint.setColor(dataSet.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
                angle += sweep;
            }
            if (drawHole && holeR > 0f) {
                canvas.drawCircle(cx, cy, holeR, holePaint);
            }

            if (dataSet.isDrawValuesEnabled()) {
                // Each value is written halfway across its slice's ring, at the slice's mid angle.
                float textRadius = (radius + holeR) / 2f;
                angle = 270f;
                textPaint.setTextAlign(Paint.Align.CENTER);
                for (PieEntry entry : dataSet.getEntries()) {
                    float sweep = entry.getValue() / sum * 360f;
                    double mid = Math.toRadians(angle + sweep / 2f);
                    canvas.drawText(dataSet.getValueFormatter().getFormattedValue(entry.getValue()),
                            cx + (float) (textRadius * Math.cos(mid)),
                            cy + (float) (textRadius * Math.sin(mid)) + textPaint.getTextSize() / 3f,
                            textPaint);
                    angle += sweep;
                }
            }
        }

        if (description != null && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
        }
    }
}
