/*
 * Observes three kinds of LiveData value for AggregatePowerExportFragment, choosing by mode. Mode
 * 0 passes a String API error, 1 a Boolean connection value, and any other mode an
 * AggregatePelSettingsData. Each value is cast from Object and forwarded, with the fragment, to a
 * static fragment method.
 */
package app.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.AggregatePelSettingsData;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.AggregatePowerExportFragment;

public final class AggregatePowerExportObserver implements Observer {
    public final AggregatePowerExportFragment fragment;
    public final int mode;

    public AggregatePowerExportObserver(AggregatePowerExportFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // The mode must match the stream this observer is registered on; for example, mode 1
        // attached to a String stream fails the Boolean cast on the first non-null value.
        switch (mode) {
            case 0:
                AggregatePowerExportFragment.observeApiError(fragment, (String) it);
                break;
            case 1:
                AggregatePowerExportFragment.observeEnvoyConnection(fragment, (Boolean) it);
                break;
            default:
                AggregatePowerExportFragment.observeAggregatePelSettings(fragment, (AggregatePelSettingsData) it);
                break;
        }
    }
}
