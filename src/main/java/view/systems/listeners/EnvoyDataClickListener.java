/*
 * Handles clicks for two unrelated owners: rows of EnvoyDataAdapter and the add-microinverter
 * action on PVOversubscriptionFragment. Which constructor is called fixes the kind, and the two
 * Object fields are cast back to their real types in onClick. The kind and the field contents must
 * stay in step.
 */
package view.systems.listeners;

import android.view.View;

import com.dalvaza.installer.model.data.DeviceAndArrayInfo;
import com.dalvaza.installer.view.systems.daltenor.EnvoyDataAdapter;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PVOversubscriptionFragment;

public final class EnvoyDataClickListener implements View.OnClickListener {
    /**
     * The kind is never passed in directly. Each of the three constructors hard-codes its own
     * value: 0, 1 or 2.
     */
    public final int kind;
    /**
     * This holds a DeviceAndArrayInfo for kinds 0 and 1 and a PVOversubscriptionFragment for kind
     * 2.
     */
    public final Object target;
    /**
     * This holds an EnvoyDataAdapter for kinds 0 and 1, but a String for kind 2, despite its name.
     */
    public final Object adapter;
    /**
     * For kind 2, this int is the value passed to the fragment handler, not an adapter position.
     */
    public final int position;

    /**
     * This constructor and the next take the same argument types. Only the order, info then
     * adapter, selects kind 0, which is expand.
     */
    public EnvoyDataClickListener(DeviceAndArrayInfo deviceAndArrayInfo, EnvoyDataAdapter envoyDataAdapter, int i) {
        this.kind = 0;
        this.target = deviceAndArrayInfo;
        this.adapter = envoyDataAdapter;
        this.position = i;
    }

    /**
     * The order adapter then info selects kind 1, which is scan device. Swapping the arguments at
     * a call site silently changes the action.
     */
    public EnvoyDataClickListener(EnvoyDataAdapter envoyDataAdapter, DeviceAndArrayInfo deviceAndArrayInfo, int i) {
        this.kind = 1;
        this.adapter = envoyDataAdapter;
        this.target = deviceAndArrayInfo;
        this.position = i;
    }

    /**
     * The String argument is stored in the adapter field and read back as a String for kind 2.
     */
    public EnvoyDataClickListener(PVOversubscriptionFragment pVOversubscriptionFragment, int i, String str) {
        this.kind = 2;
        this.target = pVOversubscriptionFragment;
        this.position = i;
        this.adapter = str;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EnvoyDataAdapter.EnvoyDataViewHolder.onExpandClicked(
                        (DeviceAndArrayInfo) this.target,
                        (EnvoyDataAdapter) this.adapter,
                        this.position,
                        view);
                return;
            case 1:
                EnvoyDataAdapter.EnvoyDataViewHolder.onScanDeviceClicked(
                        (DeviceAndArrayInfo) this.target,
                        (EnvoyDataAdapter) this.adapter,
                        this.position,
                        view);
                return;
            // Kind 2 is the only other value any constructor sets, so this branch always receives
            // the fragment and String stored by the third constructor.
            default:
                PVOversubscriptionFragment.onAddMicroInverterClick(
                        (PVOversubscriptionFragment) this.target,
                        this.position,
                        (String) this.adapter,
                        view);
                return;
        }
    }
}
