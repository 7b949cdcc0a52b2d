/*
 * Forwards a click to one of two static handlers on a RangeTestInfoFragment, chosen by the id set
 * at construction.
 */
package ui.dispatch;

import android.view.View;

import com.dalvaza.installer.view.support.rangetest.RangeTestInfoFragment;

public final class InfoClickHandler implements View.OnClickListener {

    public final int id;
    public final RangeTestInfoFragment fragment;

    // id selects which fragment handler the click is forwarded to
    public InfoClickHandler(RangeTestInfoFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        // Id 0 takes the first handler and every other id the default one, so ids 1, 2 or -1 all
        // behave alike.
        switch (this.id) {
            case 0:
                RangeTestInfoFragment.e(this.fragment, view);
                return;
            default:
                RangeTestInfoFragment.d(this.fragment, view);
        }
    }
}
