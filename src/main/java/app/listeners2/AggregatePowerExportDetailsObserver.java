/*
 * Receives LiveData updates for AggregatePowerExportDetailsFragment and hands each value to a
 * static handler picked by mode. Mode 0 treats the value as the Boolean connection value; any
 * other mode treats it as AggregatePelSettingsData. The observer is raw-typed, so the value
 * arrives as Object and is cast here.
 */
package app.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.AggregatePelSettingsData;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.AggregatePowerExportDetailsFragment;

public final class AggregatePowerExportDetailsObserver implements Observer {
    public final AggregatePowerExportDetailsFragment fragment;
    public final int mode;

    public AggregatePowerExportDetailsObserver(AggregatePowerExportDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        switch (mode) {
            case 0:
                // A value of another type throws ClassCastException at this cast, while a null
                // value passes through as null.
                AggregatePowerExportDetailsFragment.onPhoneEnvoyConnectedChanged(fragment, (Boolean) it);
                break;
            default:
                AggregatePowerExportDetailsFragment.onAggregatePelSettingsChanged(fragment, (AggregatePelSettingsData) it);
                break;
        }
    }
}
