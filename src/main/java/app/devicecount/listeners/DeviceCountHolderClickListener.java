/*
 * Forwards clicks from views inside a DeviceCountAdapter.EnvoyDeviceCountViewHolder to one of two
 * static handlers on that holder class, passing the held holder and the clicked view.
 */
package app.devicecount.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountAdapter;

public final class DeviceCountHolderClickListener implements View.OnClickListener {
    public final int id;
    public final DeviceCountAdapter.EnvoyDeviceCountViewHolder holder;

    public DeviceCountHolderClickListener(DeviceCountAdapter.EnvoyDeviceCountViewHolder envoyDeviceCountViewHolder, int id) {
        this.id = id;
        this.holder = envoyDeviceCountViewHolder;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        DeviceCountAdapter.EnvoyDeviceCountViewHolder envoyDeviceCountViewHolder = this.holder;
        // Only id 0 reaches onFirstViewClicked. Any other id, including negatives, goes to
        // onSecondViewClicked.
        switch (id) {
            case 0:
                DeviceCountAdapter.EnvoyDeviceCountViewHolder.onFirstViewClicked(envoyDeviceCountViewHolder, view);
                return;
            default:
                DeviceCountAdapter.EnvoyDeviceCountViewHolder.onSecondViewClicked(envoyDeviceCountViewHolder, view);
                return;
        }
    }
}
