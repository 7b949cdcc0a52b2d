/*
 * Shares one click listener among the AC battery, micro inverter and Torrilia detail screens for
 * retrying a delete. Each path hands the view model, the item id, the stored item and the view to
 * that screen's static handler. Because item is typed Object, the pairing of kind and item is
 * checked only when a click arrives.
 */
package app.callbacks.devices;

import android.view.View;

import com.dalvaza.installer.model.data.devices.Inverter;
import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDeviceDetailViewModel;
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment;

// Click handler shared by the device detail screens, picked by kind
public final class EnvoyDeviceClickListener implements View.OnClickListener {

    public final int kind;
    public final EnvoyDeviceDetailViewModel model;
    /**
     * Passed unchanged to the chosen handler alongside the model.
     */
    public final long itemId;
    /**
     * Its runtime type must agree with kind: AcBatteryDetailFragment for 0, Inverter for 1,
     * TorriliaDetailFragment otherwise.
     */
    public final Object item; // AcBatteryDetailFragment or Inverter or TorriliaDetailFragment

    public EnvoyDeviceClickListener(EnvoyDeviceDetailViewModel model, long itemId, Object item, int kind) {
        this.kind = kind;
        this.model = model;
        this.itemId = itemId;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // A mismatched item, such as an Inverter with kind 0, throws ClassCastException on click
        // rather than at construction. Kinds other than 0 and 1 go to the Torrilia handler.
        switch (kind) {
            case 0: AcBatteryDetailFragment.onRetryDeleteClicked(model, itemId, (AcBatteryDetailFragment) item, view); break;
            case 1: MicroInverterDetailFragment.onRetryDeleteClicked(model, itemId, (Inverter) item, view); break;
            default: TorriliaDetailFragment.onRetryDeleteClicked(model, itemId, (TorriliaDetailFragment) item, view);
        }
    }
}
