// Stand-in for xtooltip (it.sephiroth.android.library.xtooltip, which no registry here serves):
// when a shown tooltip closes on a touch, and whether it consumes that touch.
package it.sephiroth.android.library.xtooltip;

public final class ClosePolicy {
    public static final ClosePolicy TOUCH_NONE = new ClosePolicy(false, false, false);
    public static final ClosePolicy TOUCH_INSIDE_CONSUME = new ClosePolicy(true, false, true);
    public static final ClosePolicy TOUCH_INSIDE_NO_CONSUME = new ClosePolicy(true, false, false);
    public static final ClosePolicy TOUCH_OUTSIDE_CONSUME = new ClosePolicy(false, true, true);
    public static final ClosePolicy TOUCH_OUTSIDE_NO_CONSUME = new ClosePolicy(false, true, false);
    public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy(true, true, true);
    public static final ClosePolicy TOUCH_ANYWHERE_NO_CONSUME = new ClosePolicy(true, true, false);

    private final boolean inside;
    private final boolean outside;
    private final boolean consume;

    private ClosePolicy(boolean inside, boolean outside, boolean consume) {
        this.inside = inside;
        this.outside = outside;
        this.consume = consume;
    }

    public boolean inside() {
        return inside;
    }

    public boolean outside() {
        return outside;
    }

    public boolean consume() {
        return consume;
    }
}
