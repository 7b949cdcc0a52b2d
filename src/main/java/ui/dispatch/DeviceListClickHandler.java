/*
 * Forwards a click to one of four static handlers on a RangeTestDeviceListFragment, chosen by the
 * id fixed at construction, so one class can serve several clickable views on that screen.
 */
package ui.dispatch;

import android.view.View;

import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceListFragment;

public final class DeviceListClickHandler implements View.OnClickListener {

    public final int id;
    public final RangeTestDeviceListFragment fragment;

    // id selects which fragment handler the click is forwarded to
    public DeviceListClickHandler(RangeTestDeviceListFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        // Ids 0, 1 and 2 each have their own handler; all other ids fall to the default.
        switch (this.id) {
            case 0:
                RangeTestDeviceListFragment.e(this.fragment, view);
                return;
            case 1:
                RangeTestDeviceListFragment.f(this.fragment, view);
                return;
            case 2:
                RangeTestDeviceListFragment.g(this.fragment, view);
                return;
            default:
                RangeTestDeviceListFragment.i(this.fragment, view);
        }
    }
}
