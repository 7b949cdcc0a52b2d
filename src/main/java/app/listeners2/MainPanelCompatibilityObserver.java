/*
 * Observes three LiveData values for MainPanelCompatibilityFragment: mode 0 is a String API error,
 * mode 1 a Boolean connection status, and any other mode PcsSettingData. Each value is cast from
 * Object and handed, with the fragment, to a static fragment method.
 */
package app.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.MainPanelCompatibilityFragment;

public final class MainPanelCompatibilityObserver implements Observer {
    public final MainPanelCompatibilityFragment fragment;
    public final int mode;

    public MainPanelCompatibilityObserver(MainPanelCompatibilityFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // Each instance must be created with the mode of the stream it observes, because a
        // mismatch surfaces as ClassCastException when the first non-null value arrives.
        switch (mode) {
            case 0:
                MainPanelCompatibilityFragment.onApiErrorChanged(fragment, (String) it);
                break;
            case 1:
                MainPanelCompatibilityFragment.onConnectionStatusChanged(fragment, (Boolean) it);
                break;
            default:
                MainPanelCompatibilityFragment.onPcsSettingChanged(fragment, (PcsSettingData) it);
                break;
        }
    }
}
