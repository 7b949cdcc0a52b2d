/*
 * Relays observed values to fourteen static handlers on EnchargeDetailFragment. These cover API
 * state, device lists, phase results, loading and error states, inventory, Zigbee dongle state and
 * pairing updates. The kind chosen when the observer is built fixes both the handler and the type
 * the incoming Object is cast to, and the stored fragment is always passed first. Because kind is
 * final, every value an instance receives goes to the same handler.
 */
package app.dialogs;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.ClientDevice;
import com.dalvaza.installer.core.data.envoy.ZbState;
import com.dalvaza.installer.model.data.EnsembleStatusResponse;
import com.dalvaza.installer.model.data.Loading;
import com.dalvaza.installer.model.data.envoy.EnsembleInventory;
import com.dalvaza.installer.utils.ApiState;
import com.dalvaza.installer.view.systems.EnsembleRepo;
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment;

import java.util.ArrayList;

import kotlin.Pair;

public final class EnchargeDetailObserver implements Observer {
    // selects which fragment callback onChanged forwards to
    public final int kind;
    public final EnchargeDetailFragment fragment;

    public EnchargeDetailObserver(EnchargeDetailFragment enchargeDetailFragment, int i) {
        this.kind = i;
        this.fragment = enchargeDetailFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // A value whose runtime type does not match the cast for the current kind, such as a
        // String arriving at kind 9, throws ClassCastException before the handler runs. Null is
        // cast without error and reaches the handler.
        switch (this.kind) {
            case 0:
                EnchargeDetailFragment.showApiStateSnackBar$lambda$41$lambda$40(this.fragment, (ApiState) obj);
                return;
            case 1:
                EnchargeDetailFragment.updateEncPcuDevices$lambda$34(this.fragment, (ArrayList) obj);
                return;
            case 2:
                EnchargeDetailFragment.showPhaseUpdateToast$lambda$29(this.fragment, (Boolean) obj);
                return;
            case 3:
                EnchargeDetailFragment.handlePhaseSaveResult$lambda$27(this.fragment, (String) obj);
                return;
            case 4:
                EnchargeDetailFragment.refreshDetailView$lambda$26(this.fragment, (EnsembleStatusResponse) obj);
                return;
            case 5:
                EnchargeDetailFragment.showLoadingDialog$lambda$25(this.fragment, (Loading) obj);
                return;
            case 6:
                // The fully qualified name is needed because a bare Error would resolve to
                // java.lang.Error, which every Java file sees without an import.
                EnchargeDetailFragment.showErrorDialog$lambda$1(this.fragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 7:
                EnchargeDetailFragment.updateRefreshing$lambda$16(this.fragment, (String) obj);
                return;
            case 8:
                EnchargeDetailFragment.handleDeviceRetirement$lambda$33(this.fragment, (EnsembleRepo.EnsembleDeviceStatus) obj);
                return;
            case 9:
                EnchargeDetailFragment.handleConnectionStatus$lambda$31$lambda$30(this.fragment, (Boolean) obj);
                return;
            case 10:
                EnchargeDetailFragment.updateInventoryDevice$lambda$28(this.fragment, (EnsembleInventory.Device) obj);
                return;
            case 11:
                EnchargeDetailFragment.updateZigbeeDongleState$lambda$39(this.fragment, (ZbState) obj);
                return;
            case 12:
                EnchargeDetailFragment.updateClientDevice$lambda$38(this.fragment, (ClientDevice) obj);
                return;
            // Kind 13 and any other unlisted value end here and expect a kotlin.Pair; the cast
            // does not check the types of the pair's elements.
            default:
                EnchargeDetailFragment.updatePairingStatus$lambda$36(this.fragment, (Pair) obj);
                return;
        }
    }
}
