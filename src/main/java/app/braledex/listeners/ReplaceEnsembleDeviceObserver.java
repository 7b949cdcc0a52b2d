/*
 * Forwards lifecycle Observer updates to one of five static ReplaceEnsembleDeviceFragment
 * handlers, picked by the selector given at construction. Each handler receives the fragment and
 * the new value, cast to the type that handler takes.
 */
package app.braledex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus;
import com.dalvaza.installer.view.support.braledex.ReplaceEnsembleDeviceFragment;

import kotlin.Pair;

public final class ReplaceEnsembleDeviceObserver
        implements Observer
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final ReplaceEnsembleDeviceFragment fragment;

    // Initialization
    public ReplaceEnsembleDeviceObserver(ReplaceEnsembleDeviceFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // The cast in each case must match what the observed source emits: an Error, Boolean,
        // String, provision status or Pair. A mismatched non-null value throws ClassCastException.
        // Any selector above 3 or below 0 lands on the validation handler.
        switch ($$selector) {
        case 0: ReplaceEnsembleDeviceFragment.onErrorObserved(fragment, (com.dalvaza.installer.model.data.Error) it); break;
        case 1: ReplaceEnsembleDeviceFragment.onConnectionStatusChanged(fragment, (Boolean) it); break;
        case 2: ReplaceEnsembleDeviceFragment.showDialogMessage(fragment, (String) it); break;
        case 3: ReplaceEnsembleDeviceFragment.onProvisionStatusChanged(fragment, (EnsembleDevicesProvisionStatus) it); break;
        default: ReplaceEnsembleDeviceFragment.onValidationResultObserved(fragment, (Pair) it); break;
        }
    }
}
