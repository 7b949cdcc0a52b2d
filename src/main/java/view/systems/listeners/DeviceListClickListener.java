/*
 * Dispatches clicks on DeviceListFragment to one of two static handlers. Kind 0 navigates back,
 * and any other kind starts adding a device.
 */
package view.systems.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.DeviceListFragment;

public final class DeviceListClickListener implements View.OnClickListener {
    public final int kind;
    public final DeviceListFragment fragment;

    public DeviceListClickListener(DeviceListFragment deviceListFragment, int i) {
        this.kind = i;
        this.fragment = deviceListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DeviceListFragment.onNavigationBack(this.fragment, view);
                return;
            // Every non-zero kind, including negative values, lands on the add-device handler.
            default:
                DeviceListFragment.onAddDeviceClick(this.fragment, view);
                return;
        }
    }
}
