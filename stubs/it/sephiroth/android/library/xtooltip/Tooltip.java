// Stand-in for xtooltip's Tooltip (it.sephiroth.android.library.xtooltip, which no registry here
// serves): a text bubble in a PopupWindow next to an anchor view, styled by the given style
// (its text appearance and background), closed by touch as the close policy says or after the
// show duration.
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    private final Context context;
    private final Builder builder;
    private PopupWindow popup;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tooltip(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void show(View parent, Gravity gravity, boolean fitToScreen) {
        if (isShowing() || parent.getWindowToken() == null) {
            return;
        }
        TextView text = new TextView(context);
        text.setText(builder.text);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        if (builder.styleId != null) {
            TypedArray a = context.obtainStyledAttributes(builder.styleId,
                    new int[]{android.R.attr.textAppearance, android.R.attr.background});
            int appearance = a.getResourceId(0, 0);
            if (appearance != 0) {
                text.setTextAppearance(appearance);
            }
            if (a.hasValue(1)) {
                text.setBackground(a.getDrawable(1));
            }
            a.recycle();
        }
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setClippingEnabled(fitToScreen);
        final ClosePolicy policy = builder.closePolicy;
        popup.setOutsideTouchable(policy.outside());
        popup.setFocusable(false);
        popup.setTouchInterceptor((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                boolean outside = event.getActionMasked() == MotionEvent.ACTION_OUTSIDE;
                if ((outside && policy.outside()) || (!outside && policy.inside())) {
                    dismiss();
                    return policy.consume();
                }
            }
            return false;
        });

        View anchor = builder.anchor != null ? builder.anchor : parent;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = text.getMeasuredWidth();
        int h = text.getMeasuredHeight();
        int x;
        int y;
        switch (gravity) {
            case LEFT:
                x = rect.left - w;
                y = rect.centerY() - h / 2;
                break;
            case RIGHT:
                x = rect.right;
                y = rect.centerY() - h / 2;
                break;
            case BOTTOM:
                x = rect.centerX() - w / 2;
                y = rect.bottom;
                break;
            case CENTER:
                x = rect.centerX() - w / 2;
                y = rect.centerY() - h / 2;
                break;
            case TOP:
            default:
                x = rect.centerX() - w / 2;
                y = rect.top - h;
                break;
        }
        popup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, x + builder.xOffset, y + builder.yOffset);
        if (builder.showDuration > 0) {
            handler.postDelayed(this::dismiss, builder.showDuration);
        }
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int xOffset;
        private int yOffset;
        private boolean follow;
        private boolean overlay = true;
        private Integer styleId;
        private CharSequence text;
        private boolean arrow = true;
        private ClosePolicy closePolicy = ClosePolicy.TOUCH_INSIDE_CONSUME;
        private long showDuration;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View view, int xoff, int yoff, boolean follow) {
            this.anchor = view;
            this.xOffset = xoff;
            this.yOffset = yoff;
            this.follow = follow;
            return this;
        }

        public Builder overlay(boolean value) {
            this.overlay = value;
            return this;
        }

        public Builder styleId(Integer styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder arrow(boolean value) {
            this.arrow = value;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy) {
            this.closePolicy = policy;
            return this;
        }

        public Builder showDuration(long duration) {
            this.showDuration = duration;
            return this;
        }

        public Tooltip create() {
            return new Tooltip(context, this);
        }
    }
}
