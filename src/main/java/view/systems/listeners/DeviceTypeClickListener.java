/*
 * Handles clicks on DeviceListFragment that concern a specific DeviceType. Kind 0 moves devices of
 * that type, and any other kind adds a new kit for it.
 */
package view.systems.listeners;

import android.view.View;

import com.dalvaza.installer.model.data.DeviceType;
import com.dalvaza.installer.view.systems.daltenor.DeviceListFragment;

public final class DeviceTypeClickListener implements View.OnClickListener {
    public final int kind;
    public final DeviceListFragment fragment;
    /**
     * The device type is captured when the listener is built, so each listener acts on the one
     * type it was created for, whichever view is clicked.
     */
    public final DeviceType deviceType;

    public DeviceTypeClickListener(DeviceListFragment deviceListFragment, DeviceType deviceType, int i) {
        this.kind = i;
        this.fragment = deviceListFragment;
        this.deviceType = deviceType;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DeviceListFragment.onMoveDevicesClick(this.fragment, this.deviceType, view);
                return;
            default:
                DeviceListFragment.onAddNewKitClick(this.fragment, this.deviceType, view);
                return;
        }
    }
}
