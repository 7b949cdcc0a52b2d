/*
 * Forwards a click to one of eight static handlers on a RangeTestFragment, chosen by the id fixed
 * at construction, so a single listener class can be attached to each clickable view on that
 * screen.
 */
package ui.dispatch;

import android.view.View;

import com.dalvaza.installer.view.support.rangetest.RangeTestFragment;

public final class RangeTestClickHandler implements View.OnClickListener {

    public final int id;
    public final RangeTestFragment fragment;

    // id selects which fragment handler the click is forwarded to
    public RangeTestClickHandler(RangeTestFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        // Ids 0 to 6 each select their own handler; id 7 and any other value, negatives included,
        // reach the default branch. For example, an id of 4 runs the handler named C.
        switch (this.id) {
            case 0:
                RangeTestFragment.f(this.fragment, view);
                return;
            case 1:
                RangeTestFragment.q(this.fragment, view);
                return;
            case 2:
                RangeTestFragment.p(this.fragment, view);
                return;
            case 3:
                RangeTestFragment.i(this.fragment, view);
                return;
            case 4:
                RangeTestFragment.C(this.fragment, view);
                return;
            case 5:
                RangeTestFragment.v(this.fragment, view);
                return;
            case 6:
                RangeTestFragment.A(this.fragment, view);
                return;
            default:
                RangeTestFragment.w(this.fragment, view);
        }
    }
}
