/*
 * Forwards clicks from rows of the device and array adapter to static handlers on its view
 * holders. Each instance is fixed at construction to one handler by kind, and carries a callback
 * and the row view that it passes to that handler. Kinds 0 to 2 go to the auto-scan holder; any
 * other value goes to the device holder.
 */
package view.systems.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayAdapter;

import kotlin.jvm.functions.Function1;

public final class AutoScanClickListener implements View.OnClickListener {
    public final int kind;
    public final Function1 callback;
    /**
     * This is the row view captured when the listener was built. It is passed in addition to the
     * view that was actually clicked, so the handler receives both.
     */
    public final View view;

    public AutoScanClickListener(View view, int i, Function1 function1) {
        this.kind = i;
        this.callback = function1;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DeviceAndArrayAdapter.AutoScanViewHolder.handleScanDevicesClick(this.callback, this.view, view);
                break;
            case 1:
                DeviceAndArrayAdapter.AutoScanViewHolder.handleScanActiveClick(this.callback, this.view, view);
                break;
            case 2:
                DeviceAndArrayAdapter.AutoScanViewHolder.handleScanCompleteClick(this.callback, this.view, view);
                break;
            // Kind 3 and every value above 2 land here, so the device-row handler needs no
            // distinct kind number.
            default:
                DeviceAndArrayAdapter.DeviceViewHolder.onDeviceClicked(this.callback, this.view, view);
                break;
        }
    }
}
