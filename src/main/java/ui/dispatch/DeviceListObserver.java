/*
 * Passes each observed value to one of two static handlers on a RangeTestDeviceListFragment,
 * casting it to the type that handler takes.
 */
package ui.dispatch;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceListFragment;

import java.util.ArrayList;

public final class DeviceListObserver implements Observer {

    public final int id;
    public final RangeTestDeviceListFragment fragment;

    // id selects which fragment handler the value is forwarded to
    public DeviceListObserver(RangeTestDeviceListFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onChanged(Object value) {
        // Id 0 expects an ArrayList and any other id a Boolean; a value of another type makes the
        // cast throw ClassCastException.
        switch (this.id) {
            case 0:
                RangeTestDeviceListFragment.j(this.fragment, (ArrayList)value);
                return;
            default:
                RangeTestDeviceListFragment.d(this.fragment, (Boolean)value);
        }
    }
}
