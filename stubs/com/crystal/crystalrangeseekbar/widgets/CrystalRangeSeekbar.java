// Stand-in for crystal range seekbar's CrystalRangeSeekbar (com.crystal:crystalrangeseekbar,
// which no registry here serves): a bar with two thumbs selecting a range between min_value and
// max_value (layout attributes min_value, max_value, min_start_value, max_start_value, steps, gap,
// bar_color, bar_highlight_color, left_thumb_color, right_thumb_color).
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue;
    private float maxStartValue;
    private float steps = -1f;
    private float gap = 0f;
    private float selectedMin;
    private float selectedMax;
    private int barColor = Color.GRAY;
    private int highlightColor = Color.BLACK;
    private int leftThumbColor = Color.BLACK;
    private int rightThumbColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekbarChangeListener listener;
    private int pressedThumb = 0;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            minValue = attrs.getAttributeFloatValue(NS, "min_value", minValue);
            maxValue = attrs.getAttributeFloatValue(NS, "max_value", maxValue);
            minStartValue = attrs.getAttributeFloatValue(NS, "min_start_value", minValue);
            maxStartValue = attrs.getAttributeFloatValue(NS, "max_start_value", maxValue);
            steps = attrs.getAttributeFloatValue(NS, "steps", steps);
            gap = attrs.getAttributeFloatValue(NS, "gap", gap);
            barColor = color(attrs, "bar_color", barColor);
            highlightColor = color(attrs, "bar_highlight_color", highlightColor);
            leftThumbColor = color(attrs, "left_thumb_color", leftThumbColor);
            rightThumbColor = color(attrs, "right_thumb_color", rightThumbColor);
        } else {
            minStartValue = minValue;
            maxStartValue = maxValue;
        }
        apply();
    }

    private int color(AttributeSet attrs, String name, int fallback) {
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) {
            return getContext().getColor(res);
        }
        String value = attrs.getAttributeValue(NS, name);
        if (value != null && value.startsWith("#")) {
            return Color.parseColor(value);
        }
        return fallback;
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    /** Takes the start values over as the selection and reports it. */
    public void apply() {
        selectedMin = clamp(minStartValue);
        selectedMax = clamp(Math.max(maxStartValue, selectedMin));
        notifyListener();
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }

    private float clamp(float value) {
        float v = Math.max(minValue, Math.min(maxValue, value));
        if (steps > 0) {
            v = minValue + Math.round((v - minValue) / steps) * steps;
            v = Math.max(minValue, Math.min(maxValue, v));
        }
        return v;
    }

    private float thumbRadius() {
        return getResources().getDisplayMetrics().density * 10f;
    }

    private float toX(float value) {
        float r = thumbRadius();
        float span = maxValue - minValue == 0f ? 1f : maxValue - minValue;
        return getPaddingLeft() + r + (value - minValue) / span * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r);
    }

    private float toValue(float x) {
        float r = thumbRadius();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        if (width <= 0f) {
            return minValue;
        }
        return minValue + (x - getPaddingLeft() - r) / width * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = thumbRadius();
        paint.setStrokeWidth(r / 2);
        paint.setColor(barColor);
        canvas.drawLine(toX(minValue), cy, toX(maxValue), cy, paint);
        paint.setColor(highlightColor);
        canvas.drawLine(toX(selectedMin), cy, toX(selectedMax), cy, paint);
        paint.setColor(leftThumbColor);
        canvas.drawCircle(toX(selectedMin), cy, r, paint);
        paint.setColor(rightThumbColor);
        canvas.drawCircle(toX(selectedMax), cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = clamp(toValue(event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) ? 1 : 2;
                if (selectedMin == selectedMax) {
                    pressedThumb = value < selectedMin ? 1 : 2;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float value) {
        if (pressedThumb == 1) {
            selectedMin = Math.min(value, selectedMax - gap);
            selectedMin = Math.max(selectedMin, minValue);
        } else if (pressedThumb == 2) {
            selectedMax = Math.max(value, selectedMin + gap);
            selectedMax = Math.min(selectedMax, maxValue);
        } else {
            return;
        }
        notifyListener();
        invalidate();
    }
}
