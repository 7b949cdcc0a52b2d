/*
 * Feeds LiveData updates for the AC battery detail screen into static fragment handlers, with one
 * observer instance per stream and its own kind. onChanged casts the raw value to the type that
 * handler expects, so each kind must be registered on a stream of matching type.
 */
package app.callbacks.devices;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment;

// LiveData observers for AcBatteryDetailFragment, picked by kind
public final class AcBatteryDetailObserver implements Observer {

    public final int kind;
    public final AcBatteryDetailFragment fragment;

    public AcBatteryDetailObserver(AcBatteryDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // A value of the wrong type throws ClassCastException here at delivery time, while a null
        // value passes the cast. Kinds 0, 1 and 3 take a String, 2 an EnSystem, and 4 to 6 a
        // Boolean. Any kind above 5 or below 0 lands on the phase update result.
        switch (kind) {
            case 0: AcBatteryDetailFragment.onLoadingChanged(fragment, (String) value); break;
            case 1: AcBatteryDetailFragment.showApiError(fragment, (String) value); break;
            case 2: AcBatteryDetailFragment.onSystemUpdated(fragment, (EnSystem) value); break;
            case 3: AcBatteryDetailFragment.showSuccessMessage(fragment, (String) value); break;
            case 4: AcBatteryDetailFragment.onPhoneConnectionChanged(fragment, (Boolean) value); break;
            case 5: AcBatteryDetailFragment.onPhaseUpdateToast(fragment, (Boolean) value); break;
            default: AcBatteryDetailFragment.onPhaseUpdateResult(fragment, (Boolean) value);
        }
    }
}
