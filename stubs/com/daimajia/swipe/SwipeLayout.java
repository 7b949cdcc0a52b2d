/*
 * Stand-in for com.daimajia.swipe.SwipeLayout (library not served here): a FrameLayout whose top
 * child (the surface) is dragged sideways to uncover the view registered with addDrag, and slides
 * back on close(). Only the members the app calls.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Top, Right, Bottom }

    public enum ShowMode { LayDown, PullOut }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private final int touchSlop;
    private float downX;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) close();
    }

    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
    }

    /** The view that slides: the last child, drawn above the uncovered ones. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public void open() {
        View surface = getSurfaceView();
        if (surface != null) surface.setTranslationX(minTranslation());
    }

    public void close() {
        View surface = getSurfaceView();
        if (surface != null) surface.setTranslationX(0f);
    }

    /** A right-edge view is uncovered by moving the surface left by that view's width. */
    private float minTranslation() {
        View right = dragViews.get(DragEdge.Right);
        return right == null ? 0f : -right.getWidth();
    }

    private float maxTranslation() {
        View left = dragViews.get(DragEdge.Left);
        return left == null ? 0f : left.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getSurfaceView() == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) dragging = true;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (!swipeEnabled || surface == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = surface.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float t = startTranslation + ev.getX() - downX;
                surface.setTranslationX(Math.max(minTranslation(), Math.min(maxTranslation(), t)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float x = surface.getTranslationX();
                if (x < minTranslation() / 2f) surface.setTranslationX(minTranslation());
                else if (x > maxTranslation() / 2f && maxTranslation() > 0f) surface.setTranslationX(maxTranslation());
                else close();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
