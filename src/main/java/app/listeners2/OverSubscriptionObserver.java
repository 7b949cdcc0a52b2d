/*
 * Observes LiveData for OverSubscriptionFragment. Mode 0 applies a Boolean connection value, and
 * any other mode shows the String value as a dialog message.
 */
package app.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.OverSubscriptionFragment;

public final class OverSubscriptionObserver implements Observer {
    public final OverSubscriptionFragment fragment;
    public final int mode;

    public OverSubscriptionObserver(OverSubscriptionFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        switch (mode) {
            case 0:
                OverSubscriptionFragment.applyEnvoyConnected(fragment, (Boolean) it);
                break;
            default:
                // A null String reaches showDialogMessage as null, since casting null never
                // throws.
                OverSubscriptionFragment.showDialogMessage(fragment, (String) it);
                break;
        }
    }
}
