// Stand-in for rotate-layout's RotateLayout (com.github.rongi:rotate-layout, which no registry
// here serves): a layout that shows its single child turned by a multiple of 90 degrees, swapping
// width and height for 90 and 270.
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {
    private int angle;

    public RotateLayout(Context context) {
        this(context, null);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            angle = normalize(attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "angle", 0));
        }
        setWillNotDraw(false);
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        int normalized = normalize(angle);
        if (this.angle != normalized) {
            this.angle = normalized;
            requestLayout();
            invalidate();
        }
    }

    private static int normalize(int angle) {
        int a = ((angle % 360) + 360) % 360;
        return (a + 45) / 90 * 90 % 360;
    }

    private boolean swapped() {
        return angle == 90 || angle == 270;
    }

    public View getView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getView();
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (swapped()) {
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                    resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getView();
        if (child == null) {
            return;
        }
        int w = r - l;
        int h = b - t;
        int cw = child.getMeasuredWidth();
        int ch = child.getMeasuredHeight();
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        child.layout(left, top, left + cw, top + ch);
        child.setPivotX(cw / 2f);
        child.setPivotY(ch / 2f);
        child.setRotation(angle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
