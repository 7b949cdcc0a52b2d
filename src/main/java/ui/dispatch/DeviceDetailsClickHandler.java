/*
 * Forwards a click to one of two static handlers on a RangeTestDeviceDetailsFragment, chosen by
 * the id given at construction.
 */
package ui.dispatch;

import android.view.View;

import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceDetailsFragment;

public final class DeviceDetailsClickHandler implements View.OnClickListener {

    public final int id;
    /**
     * Passed as the first argument to the static handlers, so they act on the screen this listener
     * was created for.
     */
    public final RangeTestDeviceDetailsFragment fragment;

    // id selects which fragment handler the click is forwarded to
    public DeviceDetailsClickHandler(RangeTestDeviceDetailsFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        // Id 0 takes the first handler; every other id takes the default one.
        switch (this.id) {
            case 0:
                RangeTestDeviceDetailsFragment.d(this.fragment, view);
                return;
            default:
                RangeTestDeviceDetailsFragment.j(this.fragment, view);
        }
    }
}
