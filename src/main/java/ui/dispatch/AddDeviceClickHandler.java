/*
 * Forwards a view click to one of four static handlers on a RangeTestAddDeviceFragment, picking
 * the handler by the id fixed at construction so that one listener class serves several buttons.
 */
package ui.dispatch;

import android.view.View;

import com.dalvaza.installer.view.support.rangetest.RangeTestAddDeviceFragment;

public final class AddDeviceClickHandler implements View.OnClickListener {

    public final int id;
    public final RangeTestAddDeviceFragment fragment;

    // id selects which fragment handler the click is forwarded to
    public AddDeviceClickHandler(RangeTestAddDeviceFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        // Ids 0, 1 and 2 each map to their own handler; every other id, including 3 and negatives,
        // falls to the default branch.
        switch (this.id) {
            case 0:
                RangeTestAddDeviceFragment.i(this.fragment, view);
                return;
            case 1:
                RangeTestAddDeviceFragment.h(this.fragment, view);
                return;
            case 2:
                RangeTestAddDeviceFragment.j(this.fragment, view);
                return;
            default:
                RangeTestAddDeviceFragment.e(this.fragment, view);
        }
    }
}
