/*
 * Wraps one of four static DeviceAndArrayFragment callbacks in a Runnable, so that the callback
 * can be posted or run later with only the fragment as its argument. The kind fixed at
 * construction picks the callback.
 */
package view.systems.listeners;

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment;

public final class DeviceAndArrayRunnable implements Runnable {
    public final int kind;
    public final DeviceAndArrayFragment fragment;

    public DeviceAndArrayRunnable(DeviceAndArrayFragment deviceAndArrayFragment, int i) {
        this.kind = i;
        this.fragment = deviceAndArrayFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DeviceAndArrayFragment.onFetchDataComplete(this.fragment);
                return;
            case 1:
                DeviceAndArrayFragment.onStatusListRecyclerRefreshed(this.fragment);
                return;
            case 2:
                DeviceAndArrayFragment.onSystemStatusRefreshed(this.fragment);
                return;
            // Kind 3 and every value outside 0 to 2 run this callback.
            default:
                DeviceAndArrayFragment.onEnvoyRecyclerRefreshed(this.fragment);
                return;
        }
    }
}
