// Stand-in for the RadialMenu library's RadialProgressWidget: a ring showing a value 0..max as an
// arc, with the value as text in the middle. With touch enabled, touching the ring sets the
// value from the angle and tells the OnRadialViewValueChanged listener.
package com.touchmenotapps.widget.radialmenu.progress.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RadialProgressWidget extends View {

    public interface OnRadialViewValueChanged {
        void onValueChanged(int value);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxValue = 100;
    private int currentValue;
    private int[] scoreColorRange = {Color.BLUE};
    private boolean touchEnabled = true;
    private OnRadialViewValueChanged listener;

    public RadialProgressWidget(Context context) {
        this(context, null);
    }

    public RadialProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int value) {
        currentValue = Math.max(0, Math.min(maxValue, value));
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(1, maxValue);
        setCurrentValue(currentValue);
    }

    /** Colours for the value, spread evenly over 0..max (one colour = always that colour). */
    public void setScoreColorRange(int[] colors) {
        if (colors != null && colors.length > 0) {
            scoreColorRange = colors.clone();
            invalidate();
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnRadialViewValueChangedListener(OnRadialViewValueChanged listener) {
        this.listener = listener;
    }

    private int scoreColor() {
        int index = currentValue * scoreColorRange.length / (maxValue + 1);
        return scoreColorRange[Math.min(index, scoreColorRange.length - 1)];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        int color = scoreColor();
        canvas.drawOval(oval, ringPaint);
        arcPaint.setColor(color);
        canvas.drawArc(oval, -90, 360f * currentValue / maxValue, false, arcPaint);
        textPaint.setColor(color);
        canvas.drawText(String.valueOf(currentValue), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            if (angle < 0) angle += 360;
            setCurrentValue((int) Math.round(angle / 360 * maxValue));
            if (listener != null) listener.onValueChanged(currentValue);
            return true;
        }
        return action == MotionEvent.ACTION_UP;
    }
}
