// Stand-in for circleprogress's CircleProgressView (at.grabner.circleprogress): a ring with a value arc, or a spinning arc.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled circle, a rim around it and a bar over the rim whose sweep is value / maxValue
 * of the circle, starting at the top. spin() replaces the bar with an arc of fixed length that
 * turns until the next setValue. The centre text follows the TextMode.
 */
public class CircleProgressView extends View {

    private float value = 0f;
    private float maxValue = 100f;
    private float barWidth = 40f;
    private float rimWidth = 40f;
    private int barColor = Color.rgb(0x5F, 0xBE, 0x4F);
    private int spinBarColor = Color.rgb(0x5F, 0xBE, 0x4F);
    private String text = "";
    private TextMode textMode = TextMode.PERCENT;
    private Direction direction = Direction.CW;
    private boolean spinning = false;
    private boolean showTextWhileSpinning = false;
    private float spinSpeed = 2.8f;
    private float spinningBarLength = 42f;
    private float spinAngle = 270f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.argb(0x40, 0, 0, 0));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40f);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setRimWidth(float rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    public void setBarColor(int color) {
        this.barColor = color;
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setFillCircleColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        invalidate();
    }

    public void setShowTextWhileSpinning(boolean show) {
        this.showTextWhileSpinning = show;
    }

    /** Degrees the spinning arc moves per frame. */
    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    /** Length of the spinning arc in degrees. */
    public void setSpinningBarLength(float length) {
        this.spinningBarLength = length;
    }

    public void setSpinBarColor(int color) {
        this.spinBarColor = color;
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    /** Stops any spinning and shows the value, clamped to 0..maxValue. */
    public void setValue(float value) {
        spinning = false;
        this.value = Math.max(0f, Math.min(value, maxValue));
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        this.value = Math.min(value, maxValue);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(barWidth, rimWidth);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float radius = (size - stroke) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius - rimWidth / 2f, fillPaint);
        rimPaint.setStrokeWidth(rimWidth);
        canvas.drawCircle(cx, cy, radius, rimPaint);

        int sign = direction == Direction.CW ? 1 : -1;
        barPaint.setStrokeWidth(barWidth);
        if (spinning) {
            barPaint.setColor(spinBarColor);
            canvas.drawArc(oval, spinAngle, sign * spinningBarLength, false, barPaint);
            spinAngle = (spinAngle + sign * spinSpeed) % 360f;
            postInvalidateOnAnimation();
        } else if (maxValue > 0f) {
            barPaint.setColor(barColor);
            canvas.drawArc(oval, 270f, sign * 360f * value / maxValue, false, barPaint);
        }

        if (spinning && !showTextWhileSpinning) {
            return;
        }
        String shown;
        if (textMode == TextMode.TEXT) {
            shown = text;
        } else if (textMode == TextMode.PERCENT) {
            shown = Math.round(maxValue > 0f ? value / maxValue * 100f : 0f) + "%";
        } else {
            shown = String.valueOf(Math.round(value));
        }
        if (shown != null) {
            canvas.drawText(shown, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}
