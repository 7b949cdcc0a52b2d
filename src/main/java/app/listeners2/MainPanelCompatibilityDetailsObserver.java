/*
 * Observes LiveData for MainPanelCompatibilityDetailsFragment and calls instance methods on the
 * fragment rather than static ones. Mode 0 delivers a Boolean connection status, and any other
 * mode delivers a PcsSettingData update.
 */
package app.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.MainPanelCompatibilityDetailsFragment;

public final class MainPanelCompatibilityDetailsObserver implements Observer {
    public final MainPanelCompatibilityDetailsFragment fragment;
    public final int mode;

    public MainPanelCompatibilityDetailsObserver(MainPanelCompatibilityDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        switch (mode) {
            case 0:
                // A null Boolean is passed on as null; the cast only throws when the value has
                // another type.
                fragment.onConnectionStatusChanged((Boolean) it);
                break;
            default:
                fragment.handlePcsSettingUpdate((PcsSettingData) it);
                break;
        }
    }
}
