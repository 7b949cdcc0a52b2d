/*
 * Sends clicks on the device and array screen to one of four static handlers on
 * DeviceAndArrayFragment, choosing the handler by the kind given at construction. The fragment is
 * passed to each handler along with the clicked view.
 */
package view.systems.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment;

public final class DeviceAndArrayClickListener implements View.OnClickListener {
    public final int kind;
    public final DeviceAndArrayFragment fragment;

    public DeviceAndArrayClickListener(DeviceAndArrayFragment deviceAndArrayFragment, int i) {
        this.kind = i;
        this.fragment = deviceAndArrayFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DeviceAndArrayFragment.onAddNotesClicked(this.fragment, view);
                break;
            case 1:
                DeviceAndArrayFragment.onDeviceCountClicked(this.fragment, view);
                break;
            case 2:
                DeviceAndArrayFragment.onVideoLibraryClicked(this.fragment, view);
                break;
            // Any kind outside 0 to 2 triggers back navigation.
            default:
                DeviceAndArrayFragment.onNavigationBackClicked(this.fragment, view);
                break;
        }
    }
}
