/*
 * Dispatches clicks on PVOverSubscriptionDetailFragment, passing the fragment and the clicked view
 * to a static handler. Mode 0 navigates back and every other mode opens the PV oversubscription
 * screen.
 */
package app.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PVOverSubscriptionDetailFragment;

public final class PVOverSubscriptionDetailClickListener implements View.OnClickListener {
    public final PVOverSubscriptionDetailFragment fragment;
    public final int mode;

    public PVOverSubscriptionDetailClickListener(PVOverSubscriptionDetailFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Only 0 selects back navigation; 1 and any other number open the PV oversubscription
        // screen.
        switch (mode) {
            case 0:
                PVOverSubscriptionDetailFragment.navigateBack(fragment, it);
                break;
            default:
                PVOverSubscriptionDetailFragment.openPvOversubscription(fragment, it);
                break;
        }
    }
}
