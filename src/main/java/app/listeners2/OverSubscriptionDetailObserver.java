/*
 * Forwards LiveData changes to OverSubscriptionDetailFragment through static methods that take the
 * fragment first. Mode 0 applies a Boolean connection value, and any other mode applies
 * PcsSettingData.
 */
package app.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.OverSubscriptionDetailFragment;

public final class OverSubscriptionDetailObserver implements Observer {
    public final OverSubscriptionDetailFragment fragment;
    public final int mode;

    public OverSubscriptionDetailObserver(OverSubscriptionDetailFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // Only mode 0 is special; mode 1, 2 or any other value is treated as a settings update.
        switch (mode) {
            case 0:
                OverSubscriptionDetailFragment.applyEnvoyConnected(fragment, (Boolean) it);
                break;
            default:
                OverSubscriptionDetailFragment.applyPcsSettingData(fragment, (PcsSettingData) it);
                break;
        }
    }
}
